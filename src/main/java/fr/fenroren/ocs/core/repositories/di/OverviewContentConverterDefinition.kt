/*
 * Koin definition that builds an OverviewContentConverter from three dependencies resolved in the
 * calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.OverviewContentConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OverviewContentConverterDefinition : (Scope, DefinitionParameters) -> OverviewContentConverter {
    /**
     * Each invocation constructs a new converter, and the definition parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OverviewContentConverter =
        OverviewContentConverter(
            scope.get(),
            scope.get(),
            scope.get()
        )
}

/*
 * Koin definition that assembles a LiveConverter from seven dependencies resolved from the calling
 * scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.live.LiveConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LiveConverterDefinition : (Scope, DefinitionParameters) -> LiveConverter {
    /**
     * The arguments are resolved in constructor order, each by the type its parameter declares,
     * and the definition parameters are not read.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LiveConverter =
        LiveConverter(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}

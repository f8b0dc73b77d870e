/*
 * Koin definition that builds a ReplayConverter from four dependencies resolved from the calling
 * scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.replay.ReplayConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReplayConverterDefinition : (Scope, DefinitionParameters) -> ReplayConverter {
    /**
     * Each scope.get() takes its type from the matching constructor parameter, and the definition
     * parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ReplayConverter =
        ReplayConverter(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}

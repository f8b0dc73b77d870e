/*
 * Koin definition that creates a PlayInfoConverter, with its one constructor argument resolved
 * from the scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlayInfoConverterDefinition : (Scope, DefinitionParameters) -> PlayInfoConverter {
    /**
     * Parameters passed by the caller are not used, so the dependency comes only from the scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlayInfoConverter =
        PlayInfoConverter(
            scope.get()
        )
}

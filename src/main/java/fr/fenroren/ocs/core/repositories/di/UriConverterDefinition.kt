/*
 * Koin definition that builds a UriConverter with its one dependency resolved from the calling
 * scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.UriConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UriConverterDefinition : (Scope, DefinitionParameters) -> UriConverter {
    /**
     * The dependency's type is inferred from the constructor parameter, and parameters supplied by
     * the caller are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UriConverter =
        UriConverter(
            scope.get()
        )
}

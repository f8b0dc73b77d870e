/*
 * Koin definition that creates an OttTokenConverter with its single dependency taken from the
 * scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.OttTokenConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OttTokenConverterDefinition : (Scope, DefinitionParameters) -> OttTokenConverter {
    /**
     * The requested type is inferred from the constructor parameter, so no explicit type argument
     * is needed.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OttTokenConverter =
        OttTokenConverter(
            scope.get()
        )
}

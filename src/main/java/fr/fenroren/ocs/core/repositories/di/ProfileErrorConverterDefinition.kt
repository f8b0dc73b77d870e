/*
 * Koin definition that builds a ProfileErrorConverter with its single dependency looked up in the
 * calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.profiles.ProfileErrorConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfileErrorConverterDefinition : (Scope, DefinitionParameters) -> ProfileErrorConverter {
    /**
     * The argument's type is inferred from the constructor signature, and the definition
     * parameters go unused.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProfileErrorConverter =
        ProfileErrorConverter(
            scope.get()
        )
}

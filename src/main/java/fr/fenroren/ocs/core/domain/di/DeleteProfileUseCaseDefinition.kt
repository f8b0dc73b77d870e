/*
 * Builds a DeleteProfileUseCase, resolving its four constructor arguments from the Koin scope by
 * parameter type and ignoring the definition parameters.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.DeleteProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val DeleteProfileUseCaseDefinition: Scope.(DefinitionParameters) -> DeleteProfileUseCase = {
    DeleteProfileUseCase(
        get(), get(), get(), get()
    )
}

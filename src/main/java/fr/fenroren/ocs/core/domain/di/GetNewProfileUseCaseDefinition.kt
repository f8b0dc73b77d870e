/*
 * Builds a GetNewProfileUseCase from two dependencies that the Koin scope supplies, each matched
 * to its constructor parameter type.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.GetNewProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val GetNewProfileUseCaseDefinition: Scope.(DefinitionParameters) -> GetNewProfileUseCase = {
    GetNewProfileUseCase(get(), get())
}

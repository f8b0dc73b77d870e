/*
 * Builds a FetchAndStoreProfilesUseCase, looking up each of its three constructor arguments in the
 * Koin scope by its declared type.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.FetchAndStoreProfilesUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val FetchAndStoreProfilesUseCaseDefinition: Scope.(DefinitionParameters) -> FetchAndStoreProfilesUseCase = {
    FetchAndStoreProfilesUseCase(get(), get(), get())
}

/*
 * Creates a FetchProfilesAndRouteUseCase by asking the Koin scope for each of its three
 * constructor dependencies, matched by parameter type.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.FetchProfilesAndRouteUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val FetchProfilesAndRouteUseCaseDefinition:
    Scope.(DefinitionParameters) -> FetchProfilesAndRouteUseCase = {
    FetchProfilesAndRouteUseCase(get(), get(), get())
}

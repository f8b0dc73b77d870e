/*
 * Builds a RouteProfilesUseCase from three dependencies resolved out of the Koin scope by their
 * constructor parameter types.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.RouteProfilesUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val RouteProfilesUseCaseDefinition: Scope.(DefinitionParameters) -> RouteProfilesUseCase = {
    RouteProfilesUseCase(get(), get(), get())
}

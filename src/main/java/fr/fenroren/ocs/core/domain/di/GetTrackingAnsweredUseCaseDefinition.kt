/*
 * Creates the GetTrackingAnsweredUseCase for Koin from the UserRepository and Logger held by the
 * resolving scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.user.GetTrackingAnsweredUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Parameters are ignored. Both lookups must succeed in the scope.
 */
internal val GetTrackingAnsweredUseCaseDefinition = { scope: Scope, _: DefinitionParameters ->
    GetTrackingAnsweredUseCase(
            scope.get<UserRepository>(),
            scope.get<Logger>()
    )
}

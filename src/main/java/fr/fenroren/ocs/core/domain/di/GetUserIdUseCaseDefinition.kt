/*
 * Creates the GetUserIdUseCase for Koin from the scope's UserRepository and Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.user.GetUserIdUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Parameters are ignored. Both dependencies are resolved by type alone.
 */
internal val GetUserIdUseCaseDefinition = { scope: Scope, _: DefinitionParameters ->
    GetUserIdUseCase(
            scope.get<UserRepository>(),
            scope.get<Logger>()
    )
}

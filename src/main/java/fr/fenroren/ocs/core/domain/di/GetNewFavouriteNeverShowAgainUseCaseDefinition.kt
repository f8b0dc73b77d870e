/*
 * Creates the GetNewFavouriteNeverShowAgainUseCase for Koin from the scope's UserRepository and
 * Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.popups.GetNewFavouriteNeverShowAgainUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Any DefinitionParameters given at resolution time are discarded, so the two dependencies come
 * only from the scope.
 */
internal val GetNewFavouriteNeverShowAgainUseCaseDefinition = { scope: Scope, _: DefinitionParameters ->
    GetNewFavouriteNeverShowAgainUseCase(
            scope.get<UserRepository>(),
            scope.get<Logger>()
    )
}

/*
 * Builds a FetchUserCustomContentsUseCase for Koin from the most dependencies of these
 * definitions: the user and custom-contents repositories, the auth-status and player-bookmark use
 * cases, a Logger and an OcsErrorFactory.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.bookmarks.SavePlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.screens.contents.FetchUserCustomContentsUseCase
import fr.fenroren.ocs.core.repositories.repo.UserCustomContentsRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FetchUserCustomContentsDefinition : Function2<Scope, DefinitionParameters, FetchUserCustomContentsUseCase> {
    /**
     * GetAuthStatusUseCase and SavePlayerBookmarkUseCase are resolved through Koin too, so their
     * own definitions run during this call, and the first type Koin cannot find stops
     * construction.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): FetchUserCustomContentsUseCase =
        FetchUserCustomContentsUseCase(
            scope.get<UserRepository>(),
            scope.get<GetAuthStatusUseCase>(),
            scope.get<UserCustomContentsRepository>(),
            scope.get<SavePlayerBookmarkUseCase>(),
            scope.get<Logger>(),
            scope.get<OcsErrorFactory>(),
        )
}

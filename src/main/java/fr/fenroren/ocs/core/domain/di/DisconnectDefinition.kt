/*
 * Builds a DisconnectUseCase for Koin by resolving the user, interstitial and bookmark
 * repositories and a Logger from the scope at call time.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.DisconnectUseCase
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The object implements Function2 of Scope and DefinitionParameters, so it can be handed to Koin
 * wherever a definition function is expected.
 */
internal object DisconnectDefinition : Function2<Scope, DefinitionParameters, DisconnectUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): DisconnectUseCase =
        DisconnectUseCase(
            scope.get<UserRepository>(),
            scope.get<InterstitialRepository>(),
            scope.get<BookmarksRepository>(),
            scope.get<Logger>(),
        )
}

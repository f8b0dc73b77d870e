/*
 * Supplies Koin with a CheckCanDownloadUseCase built from the connectivity manager, the user
 * repository, the auth status use case and the logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.downloads.CheckCanDownloadUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Arguments are passed in constructor order and resolved only by type, so every one of the four
 * types must be registered.
 */
internal val CheckCanDownloadUseCaseDefinition = { scope: Scope, _: DefinitionParameters ->
    CheckCanDownloadUseCase(
            scope.get<ConnectivityManager>(),
            scope.get<UserRepository>(),
            scope.get<GetAuthStatusUseCase>(),
            scope.get<Logger>()
    )
}

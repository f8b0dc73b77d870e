/*
 * Assembles a RouteDeeplinksUseCase for Koin from seven scope lookups: the auth-status use case,
 * the user, profiles and interstitial repositories, DeeplinkHelper, the default-destination use
 * case, and the logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.deeplinks.DeeplinkHelper
import fr.fenroren.ocs.core.domain.deeplinks.RouteDeeplinksUseCase
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepository
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RouteDeeplinksUseCaseDefinition :
    Function2<Scope, DefinitionParameters, RouteDeeplinksUseCase> {
    /**
     * Parameters go unread. If DeeplinkHelper is bound through DeeplinkHelperDefinition, resolving
     * it here also pulls in its two destination use cases, and any missing binding among these
     * fails the whole definition.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): RouteDeeplinksUseCase =
        RouteDeeplinksUseCase(
            scope.get(GetAuthStatusUseCase::class),
            scope.get(UserRepository::class),
            scope.get(ProfilesRepository::class),
            scope.get(InterstitialRepository::class),
            scope.get(DeeplinkHelper::class),
            scope.get(GetDefaultDestinationUseCase::class),
            scope.get(Logger::class),
        )
}

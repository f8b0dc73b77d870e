/*
 * Builds the application-start use case for Koin. It wires together the configuration and messages
 * repositories, deep-link storage, the auth status check, the two implicit operator auth checks,
 * and profile fetching with routing.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.OcsApplicationInitUseCase
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.CheckBouyguesAuthUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.CheckSwisscomAuthUseCase
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeepLinkIntentUseCase
import fr.fenroren.ocs.core.domain.profiles.FetchProfilesAndRouteUseCase
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.MessagesRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Every dependency is fetched from the scope when the lambda runs. Resolving this one definition
 * therefore needs all eight types registered, including the other use cases and their own
 * dependencies.
 */
internal val OcsApplicationInitUseCaseDefinition = { scope: Scope, _: DefinitionParameters ->
    OcsApplicationInitUseCase(
            scope.get<ConfigurationRepository>(),
            scope.get<MessagesRepository>(),
            scope.get<StoreDeepLinkIntentUseCase>(),
            scope.get<GetAuthStatusUseCase>(),
            scope.get<CheckBouyguesAuthUseCase>(),
            scope.get<CheckSwisscomAuthUseCase>(),
            scope.get<FetchProfilesAndRouteUseCase>(),
            scope.get<Logger>()
    )
}

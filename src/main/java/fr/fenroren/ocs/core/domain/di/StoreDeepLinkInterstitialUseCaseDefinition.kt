/*
 * Supplies a StoreDeepLinkInterstitialUseCase to Koin, combining the deep-link repository, a
 * DeeplinkHelper and the logger from the requesting scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.DeeplinkHelper
import fr.fenroren.ocs.core.domain.deeplinks.StoreDeepLinkInterstitialUseCase
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StoreDeepLinkInterstitialUseCaseDefinition :
    Function2<Scope, DefinitionParameters, StoreDeepLinkInterstitialUseCase> {
    /**
     * Parameters are ignored, each dependency is fetched by class in constructor order, and a
     * missing DeeplinkHelper binding makes this definition fail too.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StoreDeepLinkInterstitialUseCase =
        StoreDeepLinkInterstitialUseCase(
            scope.get(DeepLinkRepository::class),
            scope.get(DeeplinkHelper::class),
            scope.get(Logger::class),
        )
}

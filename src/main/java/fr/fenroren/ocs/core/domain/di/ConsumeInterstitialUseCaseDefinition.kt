/*
 * Supplies a ConsumeInterstitialUseCase to Koin, taking its auth-status use case, interstitial
 * repository and logger from the requesting scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.deeplinks.ConsumeInterstitialUseCase
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConsumeInterstitialUseCaseDefinition :
    Function2<Scope, DefinitionParameters, ConsumeInterstitialUseCase> {
    /**
     * Parameters are never read, and arguments are passed by position, so they must follow the
     * constructor's order.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ConsumeInterstitialUseCase =
        ConsumeInterstitialUseCase(
            scope.get(GetAuthStatusUseCase::class),
            scope.get(InterstitialRepository::class),
            scope.get(Logger::class),
        )
}

package fr.fenroren.ocs.core.domain.deeplinks

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.repo.InterstitialRepository

/**
 * Marks an interstitial as seen, so RouteDeeplinksUseCase does not show it again. The mark belongs
 * to the signed-in session (DisconnectUseCase clears it), so nothing is kept while signed out.
 */
class ConsumeInterstitialUseCase(
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val interstitialRepository: InterstitialRepository,
    private val logger: Logger
) {

    private val LOG_TAG = ConsumeInterstitialUseCase::class.java.name

    suspend fun execute(platforms: Platforms, interstitialId: String) {
        if (getAuthStatusUseCase.execute(platforms)) {
            logger.d(LOG_TAG, "Consume interstitial : $interstitialId")
            interstitialRepository.setConsumedInterstitialId(interstitialId)
        }
    }
}

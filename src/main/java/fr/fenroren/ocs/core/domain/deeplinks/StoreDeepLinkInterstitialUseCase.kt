/*
 * Builds a deep link URI from an interstitial with the helper, logs it at debug level, then stores
 * it through the repository.
 */
package fr.fenroren.ocs.core.domain.deeplinks

import android.net.Uri
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository

/**
 * Stores [Interstitial] as a deep link
 */
class StoreDeepLinkInterstitialUseCase(
    private val deepLinkRepository: DeepLinkRepository,
    private val deeplinkHelper: DeeplinkHelper,
    private val logger: Logger,
) {

    private val LOG_TAG = StoreDeepLinkInterstitialUseCase::class.java.name

    suspend fun execute(interstitial: Interstitial) {
        val uri: Uri = deeplinkHelper.createDeeplinkUri(interstitial)
        logger.d(LOG_TAG, "Store deeplink : $uri")
        // Stored only after the URI is built and logged; execute finishes only once setDeepLink
        // returns.
        deepLinkRepository.setDeepLink(uri)
    }

}

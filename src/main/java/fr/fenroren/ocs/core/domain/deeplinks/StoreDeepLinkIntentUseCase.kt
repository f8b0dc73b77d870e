package fr.fenroren.ocs.core.domain.deeplinks

import android.content.Intent
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository

/**
 * Use case to store the incoming deep link Intent
 *
 * To store the incoming intent uri into local storage
 */
class StoreDeepLinkIntentUseCase(private val deepLinkRepository: DeepLinkRepository,
                                 private val logger: Logger) {

    private val LOG_TAG = StoreDeepLinkIntentUseCase::class.java.name

    /**
     * Execute the use case to store the intent deeplink
     *
     * @param incomingIntent from the deeplink
     */
    suspend fun execute(incomingIntent: Intent) {
        // Intents without a data URI are ignored, leaving any previously stored deep link
        // unchanged.
        incomingIntent.data?.let { deepLink ->
            logger.d(LOG_TAG, "Store deeplink : $deepLink")
            // Stored, not routed here; it is read back later through getDeepLink.
            deepLinkRepository.setDeepLink(deepLink)
        }
    }
}

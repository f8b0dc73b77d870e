/*
 * Builds a deep link URI from a play-content destination with the helper, logs it at debug level,
 * then stores it through the repository.
 */
package fr.fenroren.ocs.core.domain.deeplinks

import android.net.Uri
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository

/**
 * Stores player [Destination.PlayContentDestination] as a deep link
 */
class StoreDeeplinkPlayerUseCase(
    private val deepLinkRepository: DeepLinkRepository,
    private val deeplinkHelper: DeeplinkHelper,
    private val logger: Logger,
) {

    /**
     * Tag is the class's fully qualified name, marking each debug line from this use case.
     */
    private val LOG_TAG = StoreDeeplinkPlayerUseCase::class.java.name

    suspend fun execute(playContentDestination: Destination.PlayContentDestination) {
        val uri: Uri = deeplinkHelper.createDeeplinkUri(playContentDestination)
        logger.d(LOG_TAG, "Store deeplink : $uri")
        deepLinkRepository.setDeepLink(uri)
    }

}

package fr.fenroren.ocs.core.domain.deeplinks

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository

/**
 * Use case to forget the locally stored deep link once it has been routed or abandoned
 */
class DeleteDeeplinkUseCase(
    private val deepLinkRepository: DeepLinkRepository,
    private val logger: Logger
) {

    private val LOG_TAG = DeleteDeeplinkUseCase::class.java.name

    suspend fun execute() {
        logger.d(LOG_TAG, "Delete deeplink")
        deepLinkRepository.deleteDeepLink()
    }
}

package fr.fenroren.ocs.core.domain.deeplinks

import android.net.Uri
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository

/**
 * Use case to get the locally stored deeplink
 */
class GetDeepLinkUseCase(
        private val deepLinkRepository: DeepLinkRepository,
        private val logger: Logger
) {

    /**
     * Log tag is the fully qualified class name, so entries carry the package as well as the
     * class.
     */
    private val LOG_TAG = GetDeepLinkUseCase::class.java.name
    
    /**
     * Fetch the stored deep link
     *
     * @return The output holding the stored deep link
     */
    suspend fun execute(): Output<Uri> = deepLinkRepository.getDeepLink()

}

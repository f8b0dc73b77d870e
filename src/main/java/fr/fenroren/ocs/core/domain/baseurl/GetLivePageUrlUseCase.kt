/*
 * Builds the live page address by reading a path from BaseUrlsRepository, then passing it to
 * LinksUrlHelper.concatWithBaseUrl, whose return is the result.
 */
package fr.fenroren.ocs.core.domain.baseurl

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository

/**
 * UseCase to get the live page url
 */
class GetLivePageUrlUseCase(
    private val baseUrlsRepository: BaseUrlsRepository,
    private val linksUrlHelper: LinksUrlHelper,
    private val logger: Logger
) {

    /**
     * The repository read finishes before joining; separator handling is left to
     * concatWithBaseUrl.
     */
    suspend fun execute(): String = baseUrlsRepository.getLivePagePath().let { livePagePath ->
        linksUrlHelper.concatWithBaseUrl(livePagePath)
    }
}

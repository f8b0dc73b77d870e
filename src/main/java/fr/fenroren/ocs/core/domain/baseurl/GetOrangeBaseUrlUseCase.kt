package fr.fenroren.ocs.core.domain.baseurl

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository

/**
 * UseCase to get the locale Orange base url
 */
class GetOrangeBaseUrlUseCase(
    private val baseUrlsRepository: BaseUrlsRepository,
    private val logger: Logger
) {

    /**
     * The locale-specific URL comes straight from the repository, unchanged.
     */
    suspend fun execute(): String = baseUrlsRepository.getLocaleOrangeBaseUrl()
}

package fr.fenroren.ocs.core.domain.configurations

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.configuration.ApiLinkKeys
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository

/**
 * Use case to get the search URL, to which the encoded searched title is appended: the adult or
 * the child search link of the stored configuration, else the built-in one.
 */
class GetSearchLinksUseCase(
    private val configurationRepository: ConfigurationRepository,
    private val baseUrlsRepository: BaseUrlsRepository,
    private val logger: Logger
) {

    private val LOG_TAG = GetSearchLinksUseCase::class.java.name

    suspend fun execute(isChild: Boolean): String? {
        val key = if (isChild) ApiLinkKeys.SEARCH_CHILDREN.key else ApiLinkKeys.SEARCH.key
        val url = configurationRepository.getLocaleApiLinks().getLink(key)?.url
        if (!url.isNullOrEmpty()) return url
        logger.d(LOG_TAG, "No ApiLink with key=$key, use the default search URL")
        return if (isChild) baseUrlsRepository.getChildSearchUrl() else baseUrlsRepository.getSearchUrl()
    }
}

/*
 * Prefixes a relative image path with the image URL prefix read from the locally stored API links.
 */
package fr.fenroren.ocs.core.repositories.converters.helpers

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.configuration.ApiLinkKeys
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository

class ImageUrlHelper(
    private val configurationRepository: ConfigurationRepository,
    private val logger: Logger
) {

    suspend fun concatWithBaseUrl(url: String?): String {

        val linksList = configurationRepository.getLocaleApiLinks()

        val baseUrl = linksList.getLink(ApiLinkKeys.IMAGE_URL_PREFIX.key)?.url

        // If either side is null or blank, the result is an empty string rather than a partial
        // URL. No separator is inserted between the two parts.
        return if (
            !baseUrl.isNullOrBlank()
            && !url.isNullOrBlank()
        ) (baseUrl + url)
        else ""
    }
}

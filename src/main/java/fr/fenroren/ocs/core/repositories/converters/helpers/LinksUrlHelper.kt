/*
 * Resolves a link path against the locally stored API base URL, leaving paths that already start
 * with http unchanged.
 */
package fr.fenroren.ocs.core.repositories.converters.helpers

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository

class LinksUrlHelper(
    private val baseUrlsRepository: BaseUrlsRepository,
    private val logger: Logger
) {

    suspend fun concatWithBaseUrl(path: String?): String {

        val baseUrl = baseUrlsRepository.getLocaleApiBaseUrl()

        // A blank base URL, or a null or blank path, gives an empty string, even when the path is
        // already absolute.
        return if (
            baseUrl.isNotBlank()
            && !path.isNullOrBlank()
        ) {
            // the path may already be an absolute url
            if (path.startsWith("http")) path
            else baseUrl + path
        } else ""
    }
}

/*
 * Builds a web view's URL and request body: the URL from the request type, base URL and external
 * id, and the body from the locally stored API token.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.OrangeUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.RequestType
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetOrangeWebViewParamsUseCase(
    private val orangeUrlsRepository: OrangeUrlsRepository,
    private val userRepository: UserRepository,
    private val logger: Logger
) {
    suspend fun execute(requestType: RequestType, baseUrl: String, externalId: String): OrangeWebViewParams {
        val url = orangeUrlsRepository.getLocaleWebViewUrl(requestType, baseUrl, externalId)
        val orangeApiToken = userRepository.getLocaleOrangeApiToken()
        // A missing token becomes an empty string, so a body is still built.
        val body = orangeUrlsRepository.getLocaleWebViewBody(orangeApiToken.orEmpty())
        return OrangeWebViewParams(
            url = url,
            body = body
        )
    }
}

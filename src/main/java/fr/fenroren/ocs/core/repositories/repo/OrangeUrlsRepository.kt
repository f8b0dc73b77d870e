/*
 * Contract for building a profile web-view URL per request type, and a form body carrying an API
 * token.
 */
package fr.fenroren.ocs.core.repositories.repo

interface OrangeUrlsRepository {
    suspend fun getLocaleWebViewUrl(
        requestType: RequestType,
        baseUrl: String,
        externalId: String
    ): String

    suspend fun getLocaleWebViewBody(orangeApiToken: String): String
}

/*
 * Declares suspend getters for the API and profile base URLs, search URLs, the live page path and
 * the web help and home addresses.
 */
package fr.fenroren.ocs.core.repositories.repo

interface BaseUrlsRepository {
    suspend fun getLocaleApiBaseUrl(): String
    suspend fun getLocaleOrangeBaseUrl(): String
    suspend fun getChildSearchUrl(): String
    suspend fun getLivePagePath(): String
    suspend fun getOcsContactUrl(): String
    suspend fun getOcsHomeUrl(): String
    suspend fun getOcsSupportUrl(): String
    suspend fun getSearchUrl(): String
}

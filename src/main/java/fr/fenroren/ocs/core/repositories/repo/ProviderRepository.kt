package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.OttToken
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.core.repositories.Output

/**
 * getLocaleProviderById reads only what fetchAndStoreProviders last cached, so it returns an error
 * before the first fetch. fetchOttToken is given its request URL directly in apiUrl, alongside
 * platforms.
 */
interface ProviderRepository {

    /**
     * Fetches the list of providers from a platform API and stores them in local cache
     *
     * @param platforms Holds access to platform API URLs
     * @param appVersion The app version
     *
     * @return Output holding the list of providers or an error
     */
    suspend fun fetchAndStoreProviders(
            platforms: Platforms,
            appVersion: String
    ): Output<List<Provider>>

    /**
     * Fetches the ott token for a profile
     *
     * @param platforms Holds access to platform API URLs
     * @param appVersion The app version
     * @param apiUrl The API URL used for request
     *
     * @return Output holding the ott token or an error
     */
    suspend fun fetchOttToken(platforms: Platforms,
                              appVersion: String,
                              apiUrl: String): Output<OttToken>

    /**
     * Gets a [Provider] from the last server fetch
     *
     * @param providerId the id of the [Provider]
     *
     * @return Output holding the cached [Provider] or an error
     */
    suspend fun getLocaleProviderById(providerId: String): Output<Provider>
}

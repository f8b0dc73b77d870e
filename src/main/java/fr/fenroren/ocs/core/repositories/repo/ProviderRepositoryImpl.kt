/*
 * Provides providers and OTT tokens through anonymous AbstractNetworkTask subclasses, each running
 * its service or DAO work on the IO dispatcher. Providers fetched from ApiServices are converted
 * to entities and stored through ProviderDao, and local reads convert the stored entities back to
 * Provider models. Lookups by id read only ProviderDao and map an empty id and a missing row to
 * distinct Output.Error codes. OTT tokens come from ApiServicesSecured, are converted straight to
 * OttToken, and are neither stored nor read locally.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.dao.ProviderDao
import fr.fenroren.ocs.core.models.OttToken
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.core.remote.dto.OttTokenDto
import fr.fenroren.ocs.core.remote.dto.ProviderDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.remote.server.ApiServicesSecured
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.OttTokenConverter
import fr.fenroren.ocs.core.repositories.converters.ProviderConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Holds the services, DAO, converters and request helper that the operations below draw on.
 */
class ProviderRepositoryImpl(
    internal val apiServices: ApiServices,
    internal val apiServicesSecured: ApiServicesSecured,
    internal val providerDao: ProviderDao,
    internal val providerConverter: ProviderConverter,
    internal val ottTokenConverter: OttTokenConverter,
    internal val requestHelper: RequestHelper,
    private val logger: Logger
) :
    ProviderRepository {

    override suspend fun fetchAndStoreProviders(
        platforms: Platforms,
        appVersion: String
    ): Output<List<Provider>> =
        object : AbstractNetworkTask<List<ProviderDto>, List<Provider>>() {
            // Runs the provider request on IO, sending the platform id built from the platform and
            // app version.
            override suspend fun createCallAsync(): Response<List<ProviderDto>> =
                withContext(Dispatchers.IO) {
                    apiServices.fetchProviders(
                        userAgent,
                        getPlatformId(requestHelper, platforms, appVersion),
                        "ocsgo://"
                    )
                }

            override suspend fun transformResponse(response: List<ProviderDto>): List<Provider> =
                listOf()

            // Converts every DTO to an entity and inserts the whole list in a single DAO call.
            override suspend fun saveApiResults(item: List<ProviderDto>) {
                withContext(Dispatchers.IO) {
                    providerDao.insertProviders(item.map { dto ->
                        providerConverter.convertDtoToEntity(dto)
                    })
                }
            }

            override fun shouldLoadFromLocale(): Boolean = true

            // Reads all stored providers on IO and converts each entity to a Provider model.
            override suspend fun loadFromLocale(): List<Provider>? = withContext(Dispatchers.IO) {
                providerDao.getProviders()
                    .map {
                        providerConverter.convertEntityToModel(it)
                    }
            }
        }.execute()

    /**
     * An empty id returns NO_PROVIDER_ID_STORED without querying the DAO, while a non-empty id
     * with no stored row returns HTTP_ERROR_CODE_ENTITY_NULL. For example, "" gives the first
     * error, and an id with no matching row gives the second.
     */
    override suspend fun getLocaleProviderById(providerId: String): Output<Provider> =
        when (providerId) {
            "" -> Output.Error(
                Constants.NO_PROVIDER_ID_STORED,
                "",
                NullPointerException("no provider id stored")
            )
            else -> providerDao.getProviderById(providerId)?.let { entity ->
                Output.Success(
                    providerConverter.convertEntityToModel(
                        entity
                    )
                )
            } ?: Output.Error(
                Constants.HTTP_ERROR_CODE_ENTITY_NULL,
                "",
                NullPointerException("loadFromDb returns null")
            )
        }

    override suspend fun fetchOttToken(
        platforms: Platforms,
        appVersion: String,
        apiUrl: String
    ): Output<OttToken> =
        object : AbstractNetworkTask<OttTokenDto, OttToken>() {
            // Sends the token request to the secured services on IO, forwarding the caller's
            // apiUrl unchanged.
            override suspend fun createCallAsync(): Response<OttTokenDto> =
                withContext(Dispatchers.IO) {
                    apiServicesSecured.fetchOttToken(
                        userAgent,
                        getPlatformId(requestHelper, platforms, appVersion),
                        apiUrl
                    )
                }

            override suspend fun transformResponse(response: OttTokenDto): OttToken =
                ottTokenConverter.convertDtoToModel(response)

            override suspend fun saveApiResults(item: OttTokenDto) {
                // no locale storage for ott token
            }

            // Returns null with local loading turned off, since saveApiResults stores nothing that
            // could be read back.
            override suspend fun loadFromLocale(): OttToken? = null

            override fun shouldLoadFromLocale(): Boolean = false
        }.execute()
}

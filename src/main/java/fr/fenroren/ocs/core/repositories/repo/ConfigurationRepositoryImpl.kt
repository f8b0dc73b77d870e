/*
 * Downloads the app configuration from the server and stores it locally, then serves it back from
 * local storage. The fetch runs as an AbstractNetworkTask that converts the DTO into entities once
 * and writes them in concurrent jobs: scalar settings go to SharedPrefsHelper and list settings go
 * to ConfigurationDao. The getters below never touch the network. They read only what the last
 * successful fetch wrote, passing DAO rows through the matching converter into holder models.
 * Callers therefore need fetchAndStoreConfiguration to have completed before the getters reflect
 * server values.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.locale.dao.ConfigurationDao
import fr.fenroren.ocs.core.models.NothingModel
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateHolder
import fr.fenroren.ocs.core.models.configuration.HighRightIconHolder
import fr.fenroren.ocs.core.models.configuration.LinkHolder
import fr.fenroren.ocs.core.remote.dto.configuration.ConfigurationDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.converters.configuration.ConfigurationConverter
import fr.fenroren.ocs.core.repositories.converters.configuration.DownloadBitrateConverter
import fr.fenroren.ocs.core.repositories.converters.configuration.HighRightIconConverter
import fr.fenroren.ocs.core.repositories.converters.configuration.LinkConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Keeps no configuration in memory, so every getter call hits SharedPrefsHelper or the DAO again
 * and sees the latest stored values.
 */
class ConfigurationRepositoryImpl(
        private val apiServices: ApiServices,
        private val sharedPrefsHelper: SharedPrefsHelper,
        private val configurationDao: ConfigurationDao,
        private val configurationConverter: ConfigurationConverter,
        private val downloadBitrateConverter: DownloadBitrateConverter,
        private val highRightIconConverter: HighRightIconConverter,
        private val linkConverter: LinkConverter,
        private val requestHelper: RequestHelper,
        private val logger: Logger
) : ConfigurationRepository {

    /**
     * Builds a one-off network task and executes it straight away. The Output only carries a
     * NothingModel, so callers learn how the fetch went, and the configuration itself is reached
     * through the getters.
     */
    override suspend fun fetchAndStoreConfiguration(
            platforms: Platforms,
            appVersion: String
    ): Output<NothingModel> = object : AbstractNetworkTask<ConfigurationDto, NothingModel>() {

        // Runs the request on the IO dispatcher, sending the user agent and a platform identifier
        // built from requestHelper, the given platforms and appVersion.
        override suspend fun createCallAsync(): Response<ConfigurationDto> = withContext(Dispatchers.IO) {
            return@withContext apiServices.fetchConfiguration(
                    getUserAgent(),
                    getPlatformId(requestHelper, platforms, appVersion)
            )
        }

        override suspend fun loadFromLocale(): NothingModel {
            // Configuration never loaded from locale
            return NothingModel()
        }

        override suspend fun transformResponse(response: ConfigurationDto): NothingModel {
            // Transformed response never used for responses, see #saveApiResults()
            return NothingModel()
        }

        // Converts the DTO into entities once, then starts eight jobs on the IO dispatcher.
        // awaitAll makes this method return only after every job has finished. Because the jobs
        // are children of the withContext scope, a failure in one cancels the others and is
        // rethrown to the caller.
        override suspend fun saveApiResults(item: ConfigurationDto) {
            val toStoreInDatabase = configurationConverter.convertDtoToEntities(item)
            // Considering the preparation work has been done as it needs to be
            // call Dao to store information in database
            withContext(Dispatchers.IO) {
                // List of insertions
                val insertions = listOf(
                    async {
                        // All seven scalar settings are written in sequence within a single job
                        // and are never checked for emptiness, so every fetch overwrites each of
                        // them.
                        sharedPrefsHelper.notation = toStoreInDatabase.notation
                        sharedPrefsHelper.youbora = toStoreInDatabase.youbora
                        sharedPrefsHelper.androidTvRecoRefresh =
                            toStoreInDatabase.androidTvRecoRefresh
                        sharedPrefsHelper.simultaneousStreamingControlSeconds =
                            toStoreInDatabase.simultaneousStreamingControlSeconds
                        sharedPrefsHelper.liveRefreshSeconds =
                            toStoreInDatabase.liveRefreshSeconds
                        sharedPrefsHelper.liveMaxInactivitySeconds =
                            toStoreInDatabase.liveMaxInactivitySeconds
                        sharedPrefsHelper.recoThreshold =
                            toStoreInDatabase.recoThreshold
                    },
                    async {
                        // An empty list skips the DAO call entirely, so rows stored by an earlier
                        // fetch for this category are left untouched. Only a non-empty list
                        // reaches the database.
                        if (toStoreInDatabase.subscriptionCodeEntities.isNotEmpty()) {
                            configurationDao.insertSubscriptionCodeEntities(
                                toStoreInDatabase.subscriptionCodeEntities
                            )
                        }
                    },
                    async {
                        if (toStoreInDatabase.highRightIconEntities.isNotEmpty()) {
                            configurationDao.insertHighRightIconEntities(
                                    toStoreInDatabase.highRightIconEntities
                            )
                        }
                    },
                    async {
                        if (toStoreInDatabase.downloadBitrateEntities.isNotEmpty()) {
                            configurationDao.insertDownloadBitrateEntities(
                                    toStoreInDatabase.downloadBitrateEntities
                            )
                        }
                    },
                    async {
                        // The four link categories all go through insertLinkEntities and may run
                        // at the same time. For example, 3 external links with empty legal, api
                        // and footer lists produce exactly one insertLinkEntities call.
                        if (toStoreInDatabase.externalLinkEntities.isNotEmpty()) {
                            configurationDao.insertLinkEntities(
                                    toStoreInDatabase.externalLinkEntities
                            )
                        }
                    },
                    async {
                        if (toStoreInDatabase.legalLinkEntities.isNotEmpty()) {
                            configurationDao.insertLinkEntities(
                                    toStoreInDatabase.legalLinkEntities
                            )
                        }
                    },
                    async {
                        if (toStoreInDatabase.apiLinkEntities.isNotEmpty()) {
                            configurationDao.insertLinkEntities(
                                    toStoreInDatabase.apiLinkEntities
                            )
                        }
                    },
                    async {
                        if (toStoreInDatabase.footerLinkEntities.isNotEmpty()) {
                            configurationDao.insertLinkEntities(
                                    toStoreInDatabase.footerLinkEntities
                            )
                        }
                    }
                )
                // Wait for all concurrent insertions to complete
                insertions.awaitAll()
            }
        }

        // Configuration response must always be loaded from server
        override fun shouldLoadFromLocale(): Boolean = false
    }.execute()

    /**
     * The seven scalar getters return whatever value SharedPrefsHelper holds for the key, as
     * written by the prefs job in saveApiResults.
     */
    override suspend fun getLocaleYoubora(): Boolean = sharedPrefsHelper.youbora

    override suspend fun getNotation(): Boolean = sharedPrefsHelper.notation

    override suspend fun getLocaleAndroidTvRecoRefresh(): Long = sharedPrefsHelper.androidTvRecoRefresh

    override suspend fun getLocaleSimultaneaousStreamingControlSeconds(): Int = sharedPrefsHelper.simultaneousStreamingControlSeconds

    override suspend fun getLocaleLiveRefreshSeconds(): Int = sharedPrefsHelper.liveRefreshSeconds

    override suspend fun getLocaleLiveMaxInactivitySeconds(): Int = sharedPrefsHelper.liveMaxInactivitySeconds

    override suspend fun getLocaleRecoThreshold(): Int = sharedPrefsHelper.recoThreshold

    /**
     * Keeps only the code string of each stored entity, in the order the DAO returns them. No
     * stored rows yields an empty list.
     */
    override suspend fun getLocaleSubscriptionCodes(): List<String> {
        return configurationDao
            .getSubscriptionCodes()
            .map { it.code }
    }

    /**
     * Reads every stored high right icon row and lets the converter assemble them into a single
     * holder.
     */
    override suspend fun getLocaleHighRightIcons(): HighRightIconHolder {
        return highRightIconConverter.convertListOfEntitiesToHighRightIconHolder(
                configurationDao.getHighRightIcons()
        )
    }

    /**
     * Reads the stored download bitrate rows and builds a DownloadBitrateHolder from them through
     * the bitrate converter.
     */
    override suspend fun getLocaleDownloadBitrates(): DownloadBitrateHolder {
        return downloadBitrateConverter.convertEntitiesToDownloadBitrateHolder(
                configurationDao.getDownloadBitrates()
        )
    }

    /**
     * The four link getters share linkConverter and differ only in the DAO query. That query must
     * separate the categories, because all four were stored through the same insertLinkEntities
     * call.
     */
    override suspend fun getLocaleExternalLinks(): LinkHolder {
        return linkConverter.convertListOfEntitiesToLinkHolder(
                configurationDao.getExternalLinks()
        )
    }

    override suspend fun getLocaleLegalLinks(): LinkHolder {
        return linkConverter.convertListOfEntitiesToLinkHolder(
                configurationDao.getLegalLinks()
        )
    }

    override suspend fun getLocaleApiLinks(): LinkHolder {
        return linkConverter.convertListOfEntitiesToLinkHolder(
                configurationDao.getApiLinks()
        )
    }

    override suspend fun getLocaleFooterLinks(): LinkHolder {
        return linkConverter.convertListOfEntitiesToLinkHolder(
                configurationDao.getFooterLinks()
        )
    }
}

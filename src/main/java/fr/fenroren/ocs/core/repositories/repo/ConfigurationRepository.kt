/*
 * Declares access to the app configuration. fetchAndStoreConfiguration takes a platform and app
 * version and reports only success or failure, through Output of NothingModel. The getLocale
 * getters return individual settings directly, without Output: link groups, download bitrates,
 * icons, live refresh and inactivity intervals, thresholds, subscription codes and flags.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.NothingModel
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateHolder
import fr.fenroren.ocs.core.models.configuration.HighRightIconHolder
import fr.fenroren.ocs.core.models.configuration.LinkHolder
import fr.fenroren.ocs.core.repositories.Output

interface ConfigurationRepository {
    suspend fun fetchAndStoreConfiguration(
        platforms: Platforms,
        appVersion: String
    ): Output<NothingModel>

    suspend fun getLocaleAndroidTvRecoRefresh(): Long
    suspend fun getLocaleApiLinks(): LinkHolder
    suspend fun getLocaleDownloadBitrates(): DownloadBitrateHolder
    suspend fun getLocaleExternalLinks(): LinkHolder
    suspend fun getLocaleFooterLinks(): LinkHolder
    suspend fun getLocaleHighRightIcons(): HighRightIconHolder
    suspend fun getLocaleLegalLinks(): LinkHolder
    /**
     * These Int getters give durations in seconds, going by their names;
     * getLocaleAndroidTvRecoRefresh returns a Long, and its unit is not stated.
     */
    suspend fun getLocaleLiveMaxInactivitySeconds(): Int
    suspend fun getLocaleLiveRefreshSeconds(): Int
    suspend fun getLocaleRecoThreshold(): Int
    suspend fun getLocaleSimultaneaousStreamingControlSeconds(): Int
    suspend fun getLocaleSubscriptionCodes(): List<String>
    suspend fun getLocaleYoubora(): Boolean
    suspend fun getNotation(): Boolean
}

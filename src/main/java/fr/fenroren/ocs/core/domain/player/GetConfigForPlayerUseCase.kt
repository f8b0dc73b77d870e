/*
 * Builds the setup a player needs by reading stored profile settings, tokens and base URLs from
 * repositories and use cases, then wrapping them in anonymous AppDataProvider and OcsAppProvider
 * objects. execute builds both providers and reads the SD-quality flag, then returns all three
 * together in Config. Most values are read once, when a provider is built, so later changes in the
 * repositories do not reach a provider already handed out. The OkHttp cache is the exception: a
 * new Cache is built each time one is asked for.
 */
package fr.fenroren.ocs.core.domain.player

import android.app.Activity
import android.content.Context
import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.domain.profiles.GetTextLanguageUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import okhttp3.Cache
import java.io.File

class GetConfigForPlayerUseCase(
    private val configurationRepository: ConfigurationRepository,
    private val userRepository: UserRepository,
    private val baseUrlsRepository: BaseUrlsRepository,
    private val getAudioLanguageUseCase: GetAudioLanguageUseCase,
    private val getTextLanguageUseCase: GetTextLanguageUseCase,
    private val getLocaleForceSdQualityUseCase: GetLocaleForceSdQualityUseCase,
) {
    private val OKHTTP_CACHE_DIRNAME = "okhttp-cache"
    private val DEVICE_ROM_ID_SUFFIX_ANDROIDTV = "/AndroidTV"

    data class Config(
        val appDataProvider: AppDataProvider,
        val ocsAppProvider: OcsAppProvider,
        val forceSdQuality: Boolean,
    )

    /**
     * Kotlin evaluates these arguments left to right, so the language and profile reads run first,
     * then the OCS provider's reads, and the SD flag is read last.
     */
    suspend fun execute(
        activity: Activity,
        appVersion: String,
        platforms: Platforms
    ): Config =
        Config(
            createAppDataProvider(appVersion, platforms),
            createOcsAppProvider(activity, platforms),
            getLocaleForceSdQualityUseCase.execute()
        )

    internal suspend fun createAppDataProvider(
        appVersion: String,
        platforms: Platforms
    ): AppDataProvider {
        /**
         * Each value is fetched here, where suspending is possible, and captured by the object
         * below, so its overrides only return these snapshots.
         */
        val preferredAudioLanguage = getAudioLanguageUseCase.execute()
        val preferredTextLanguage = getTextLanguageUseCase.execute()
        val profileId = userRepository.getLocaleSelectedProfileId()
        val providerId = userRepository.getLocaleProviderId()
        val youboraEnabled = configurationRepository.getLocaleYoubora()
        return object : AppDataProvider {
            override fun provideAppVersionName() = appVersion
            override fun provideIsTv() = platforms == Platforms.ANDROID_TV

            // ENG and QAA are swapped depending on whether the content is live
            override fun providePreferredAudioLanguage(content: PlayerContent): String =
                when {
                    // For example, a stored ENG preference with a LiveOcsPlayerContent yields
                    // QAA's code, and a stored QAA preference with any non-live content yields
                    // ENG's code. Every other preference, or ENG or QAA paired with the other
                    // content type, passes through unchanged.
                    preferredAudioLanguage == Track.ENG.code3Letters && content is LiveOcsPlayerContent -> Track.QAA.code3Letters
                    preferredAudioLanguage == Track.QAA.code3Letters && content !is LiveOcsPlayerContent -> Track.ENG.code3Letters
                    else -> preferredAudioLanguage
                }

            override fun providePreferredTextLanguage(content: PlayerContent) = preferredTextLanguage
            override fun provideProfileId() = profileId
            override fun provideProviderId() = providerId
            override fun provideSettingsYouboraEnabled() = youboraEnabled
        }
    }

    internal suspend fun createOcsAppProvider(
        activity: Activity,
        platforms: Platforms
    ): OcsAppProvider {
        val apiServiceBaseUrl = baseUrlsRepository.getLocaleApiBaseUrl()
        val bearerToken = userRepository.getLocaleBearerToken()
        // If no stored bitrate entry matches the user's key, the null result falls back to 0L, and
        // that value is still passed to DownloadQuality.fromBitrate.
        val downloadQuality = configurationRepository.getLocaleDownloadBitrates().let { list ->
            list.getDownloadBitrate(userRepository.getLocaleDownloadBitrateKey().key)
        }?.bitrate ?: 0L
        val liveMaxInactivitySeconds = configurationRepository.getLocaleLiveMaxInactivitySeconds()
        val userId = userRepository.getLocaleUserId()

        return object : OcsAppProvider {
            // The provider returns the Activity itself, not the application context, so it holds a
            // reference to that Activity for as long as the provider is kept.
            override fun provideActivityContext(): Context = activity
            override fun provideApiServiceBaseUrl() = apiServiceBaseUrl
            override fun provideBearerToken() = bearerToken
            override fun provideDeviceRomIdSuffix() = getDeviceRomIdSuffix(platforms)
            override fun provideDownloadQuality(): DownloadQuality =
                DownloadQuality.fromBitrate(downloadQuality)

            override fun provideLiveMaxInactivitySeconds() = liveMaxInactivitySeconds
            override fun provideOkHttpCache(): Cache = getOkHttpCache(activity)
            override fun provideUserId() = userId
        }
    }

    /**
     * Only ANDROID_TV gets a suffix; every other platform yields an empty string.
     */
    internal fun getDeviceRomIdSuffix(
        platforms: Platforms
    ) =
        if (platforms == Platforms.ANDROID_TV) DEVICE_ROM_ID_SUFFIX_ANDROIDTV else ""

    /**
     * The cache lives in the okhttp-cache folder under the app's cache directory and is capped at
     * 10 * 1024 * 1024 = 10,485,760 bytes. Each call builds a new Cache object on that same
     * folder.
     */
    internal fun getOkHttpCache(activity: Activity): Cache =
        Cache(File(activity.applicationContext.cacheDir.absolutePath, OKHTTP_CACHE_DIRNAME), 10 * 1024 * 1024)
}

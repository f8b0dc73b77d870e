/*
 * Fetches and updates a profile's settings through the remote API and mirrors them in shared
 * preferences. Each network method builds an anonymous AbstractNetworkTask and calls its
 * execute(), which combines the hooks and returns an Output. createCallAsync sends the request on
 * the IO dispatcher with the stored bearer token, a platform id and the URL-encoded profile id.
 * saveApiResults writes the returned DTO into preferences, and loadFromLocale reads it back.
 * getLocaleProfileSettings reads preferences without any network call.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.commons.helpers.UrlHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.ProfileSettings
import fr.fenroren.ocs.core.remote.dto.profiles.ProfileSettingsDto
import fr.fenroren.ocs.core.remote.server.ApiServices
import fr.fenroren.ocs.core.repositories.AbstractNetworkTask
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class ProfileSettingsRepositoryImpl(
    val apiServices: ApiServices,
    val userRepository: UserRepository,
    private val sharedPrefsHelper: SharedPrefsHelper,
    val urlHelper: UrlHelper,
    val requestHelper: RequestHelper,
    private val logger: Logger
) : ProfileSettingsRepository {

    /**
     * Reads the settings for one profile. The shared-preferences helpers below serve both this
     * method and putAndSetProfileSettings.
     */
    override suspend fun fetchAndStoreProfileSettings(
        platforms: Platforms,
        appVersion: String,
        profileId: String
    ): Output<ProfileSettings> {

        return object : AbstractNetworkTask<ProfileSettingsDto, ProfileSettings>() {

            override suspend fun createCallAsync(): Response<ProfileSettingsDto> =
                withContext(Dispatchers.IO) {
                    // The token is taken from userRepository on every call and prefixed with
                    // "bearertoken ". profileId is encoded before it is sent, so reserved
                    // characters in an id reach the server intact.
                    apiServices.fetchUserSettings(
                        getUserAgent(),
                        "bearertoken ${userRepository.getLocaleBearerToken()}",
                        getPlatformId(requestHelper, platforms, appVersion),
                        urlHelper.urlEncode(profileId)
                    )
                }

            override suspend fun transformResponse(response: ProfileSettingsDto): ProfileSettings {
                return ProfileSettings("", "", "", "")
            }

            /**
             * Stores the raw DTO returned by the server, not the transformed value, so preferences
             * hold what the server sent.
             */
            override suspend fun saveApiResults(item: ProfileSettingsDto) =
                withContext(Dispatchers.IO) {
                    storeProfileSettingsInSharedPrefs(item)
                }

            override suspend fun loadFromLocale(): ProfileSettings? =
                withContext(Dispatchers.IO) {
                    getProfileSettingsFromSharedPrefs()
                }

            override fun shouldLoadFromLocale(): Boolean {
                return true
            }
        }.execute()
    }

    /**
     * Returns only what was last written to preferences. Fields that were null on the server come
     * back as empty strings.
     */
    override suspend fun getLocaleProfileSettings() = getProfileSettingsFromSharedPrefs()

    /**
     * Each nullable DTO field becomes "" when it is null, so preferences never hold null. For
     * example, favouriteSubtitle = null is stored as "". The DTO field for detailed features is
     * spelled detailedfeatures.
     */
    private suspend fun storeProfileSettingsInSharedPrefs(profileSettingsDto: ProfileSettingsDto) {
        sharedPrefsHelper.favouriteLanguage = profileSettingsDto.favouriteLanguage ?: ""
        sharedPrefsHelper.favouriteVideoQuality = profileSettingsDto.favouriteVideoQuality ?: ""
        sharedPrefsHelper.favouriteSubtitle = profileSettingsDto.favouriteSubtitle ?: ""
        sharedPrefsHelper.detailedFeatures = profileSettingsDto.detailedfeatures ?: ""
    }

    /**
     * Builds ProfileSettings positionally in the order language, video quality, subtitle, detailed
     * features. This matches the DTO order used at construction below, so a swap here would
     * silently mix values up.
     */
    private suspend fun getProfileSettingsFromSharedPrefs() = ProfileSettings(
        sharedPrefsHelper.favouriteLanguage,
        sharedPrefsHelper.favouriteVideoQuality,
        sharedPrefsHelper.favouriteSubtitle,
        sharedPrefsHelper.detailedFeatures
    )

    override suspend fun putAndSetProfileSettings(
        platforms: Platforms,
        appVersion: String,
        profileId: String,
        inputProfileSettings: ProfileSettings
    ): Output<ProfileSettings> {

        return object : AbstractNetworkTask<ProfileSettingsDto, ProfileSettings>() {

            override suspend fun createCallAsync(): Response<ProfileSettingsDto> =
                withContext(Dispatchers.IO) {
                    // The ProfileSettings fields are copied into the DTO by position, in the same
                    // order that storeProfileSettingsInSharedPrefs and
                    // getProfileSettingsFromSharedPrefs use.
                    val profileSettings = ProfileSettingsDto(
                        inputProfileSettings.language,
                        inputProfileSettings.videoQuality,
                        inputProfileSettings.subtitle,
                        inputProfileSettings.detailedFeatures
                    )

                    apiServices.putUserSettings(
                        getUserAgent(),
                        "bearertoken ${userRepository.getLocaleBearerToken()}",
                        getPlatformId(requestHelper, platforms, appVersion),
                        urlHelper.urlEncode(profileId),
                        profileSettings
                    )
                }

            /**
             * Hands back the caller's input unchanged rather than mapping the response. The Output
             * therefore carries what was sent, while saveApiResults still stores the server's DTO.
             */
            override suspend fun transformResponse(response: ProfileSettingsDto): ProfileSettings {
                return inputProfileSettings
            }

            override suspend fun saveApiResults(item: ProfileSettingsDto) =
                withContext(Dispatchers.IO) {
                    storeProfileSettingsInSharedPrefs(item)
                }

            override suspend fun loadFromLocale(): ProfileSettings? =
                withContext(Dispatchers.IO) {
                    getProfileSettingsFromSharedPrefs()
                }

            override fun shouldLoadFromLocale(): Boolean {
                return true
            }
        }.execute()
    }
}

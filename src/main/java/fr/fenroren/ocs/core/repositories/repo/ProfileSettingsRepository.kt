package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.ProfileSettings
import fr.fenroren.ocs.core.repositories.Output

/**
 * The read method takes no profile id, so it returns whatever settings were stored last, whichever
 * profile they belong to. Fetch and put both refresh that cached copy.
 */
interface ProfileSettingsRepository {

    /**
     * Fetches the profile settings from the API and stores it in local cache
     *
     * @param platforms Holds access to platform API URLs
     * @param appVersion The app version
     * @param profileId The id of the profile
     *
     * @return Output holding the profile settings or an error
     * */
    suspend fun fetchAndStoreProfileSettings(
        platforms: Platforms,
        appVersion: String,
        profileId: String
    ): Output<ProfileSettings>

    /**
     * Returns the last stored profile settings from local cache.
     *
     * @return ProfileSettings
     */
    suspend fun getLocaleProfileSettings(): ProfileSettings

    /**
     * Stores and posts ProfileSettings via API
     *
     * @param platforms  Holds access to platform API URLs
     * @param appVersion The app version
     * @param profileId The id of the profile
     * @param inputProfileSettings The profile settings to send
     *
     * @return Output holding the profile settings or an error
     */
    suspend fun putAndSetProfileSettings(
        platforms: Platforms,
        appVersion: String,
        profileId: String,
        inputProfileSettings: ProfileSettings
    ): Output<ProfileSettings>

}

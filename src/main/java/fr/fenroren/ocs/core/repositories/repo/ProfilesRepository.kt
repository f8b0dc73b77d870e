package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output

/**
 * Locale methods read only the local cache. Fetch, put and delete call a platform API and refresh
 * the cache with the result.
 */
interface ProfilesRepository {

    /**
     * Gets a locally saved profile from the last server fetch
     *
     * @return Output holding the profile or an error
     */
    suspend fun getLocaleProfile(profileId: String): Output<Profile>
    /**
     * Like getLocaleProfile but keyed by external id. It sees only the last fetched list, so a
     * profile created since then is not found until fetchAndStoreProfiles runs again.
     */
    suspend fun getLocaleProfileByExternalId(externalId: String): Output<Profile>

    /**
     * Fetches the user profiles from the API and stores them in local cache
     *
     * @param platforms Holds access to platform API URLs
     * @param appVersion The app version
     *
     * @return Output holding the list of profiles or an error
     */
    suspend fun fetchAndStoreProfiles(
        platforms: Platforms,
        appVersion: String
    ): Output<List<Profile>>

    /**
     * Posts a user profiles creation or update via a platform API
     *
     * @param platforms Holds access to platform API URLs
     * @param appVersion The app version
     * @param inputProfile The profile to send
     *
     * @return Output holding the profile or an error
     */
    suspend fun putAndSetProfile(
        platforms: Platforms,
        appVersion: String,
        inputProfile: Profile,
    ): Output<Profile>

    /**
     * Deletes a user profiles and refresh all list of profiles via a platform API
     *
     * @param platforms Holds access to platform API URLs
     * @param appVersion The app version
     * @param profile The profile to delete
     *
     * @return Output holding the list of profiles or an error
     */
    suspend fun deleteAndStoreProfiles(
        platforms: Platforms,
        appVersion: String,
        profile: Profile
    ): Output<List<Profile>>
}

/*
 * Switches the active profile by loading the locally stored profile for the given id, fetching and
 * storing that profile's settings, saving its id as the selected one, and, by default, deleting
 * the local bookmarks. These steps run in that order inside one coroutine scope. The lookup result
 * is returned as is on both paths, so it is also execute's return type.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.ProfileSettingsRepository
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import kotlinx.coroutines.coroutineScope

class SelectProfileUseCase(
    private val profilesRepository: ProfilesRepository,
    private val profileSettingsRepository: ProfileSettingsRepository,
    private val userRepository: UserRepository,
    private val bookmarksRepository: BookmarksRepository,
    private val logger: Logger,
) {

    /**
     * Select a profile.
     */
    suspend fun execute(
        platforms: Platforms,
        appVersion: String,
        profileId: String,
        deleteBookmarks: Boolean = DELETE_BOOKMARKS,
    ) = coroutineScope {
        val profileOutput = profilesRepository.getLocaleProfile(profileId)
        // Any result that is not a Success ends the call here, so settings are not fetched and the
        // selection stays unchanged.
        if (profileOutput !is Output.Success) {
            return@coroutineScope profileOutput
        }

        // Fetch and store the settings of the given profile
        profileSettingsRepository.fetchAndStoreProfileSettings(platforms, appVersion, profileId)
        // Store the profile as the selected one
        userRepository.setLocaleSelectedProfileId(profileOutput.result.profileId)

        // Callers pass false to keep bookmarks; otherwise deleteLocaleAll runs only after the new
        // selection has been stored.
        if (deleteBookmarks) {
            bookmarksRepository.deleteLocaleAll()
        }
        return@coroutineScope profileOutput
    }

    companion object {
        /**
         * Default for deleteBookmarks, so selecting a profile clears bookmarks unless the caller
         * opts out.
         */
        private const val DELETE_BOOKMARKS = true
    }
}

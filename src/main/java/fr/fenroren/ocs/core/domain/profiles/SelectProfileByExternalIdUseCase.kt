/*
 * Selects a profile found by its external id. The profile is looked up in the repository. On
 * success, its settings are fetched and stored, and its profile id is then saved as the locally
 * selected one. The lookup result is returned as is. On failure, nothing is fetched or saved.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ProfileSettingsRepository
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import kotlinx.coroutines.coroutineScope

class SelectProfileByExternalIdUseCase(private val profilesRepository: ProfilesRepository,
                                       private val profileSettingsRepository: ProfileSettingsRepository,
                                       private val userRepository: UserRepository,
                                       private val logger: Logger) {
    suspend fun execute(platforms: Platforms,
                        appVersion: String,
                        externalId: String): Output<Profile> = coroutineScope {
        // The lookup result is matched directly, so the same Output object is returned to the
        // caller on both paths.
        when(val repoProfile = profilesRepository.getLocaleProfileByExternalId(externalId)) {
            is Output.Success -> {
                // Settings are fetched for profileId and not for the external id that was passed
                // in.
                profileSettingsRepository.fetchAndStoreProfileSettings(platforms, appVersion, repoProfile.result.profileId)
                // This runs after the settings call has returned, so the id is stored only once
                // fetchAndStoreProfileSettings has completed.
                userRepository.setLocaleSelectedProfileId(repoProfile.result.profileId)
                return@coroutineScope repoProfile
            }
            else -> return@coroutineScope repoProfile as Output.Error
        }
    }
}

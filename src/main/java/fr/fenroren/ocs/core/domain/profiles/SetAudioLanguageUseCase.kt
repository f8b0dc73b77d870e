/*
 * Stores a player audio language for the selected profile. It saves the code locally per profile,
 * then maps it to a coarse "vf" or "vost" preference and sends that to the profile settings
 * repository. An empty code does nothing.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.profiles.ProfileSettings
import fr.fenroren.ocs.core.repositories.repo.ProfileSettingsRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track

class SetAudioLanguageUseCase(
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val userRepository: UserRepository,
    private val profileSettingsRepository: ProfileSettingsRepository,
) {
    suspend fun execute(
        platforms: Platforms,
        appVersion: String,
        playerAudioLanguage: String,
    ) {
        // With an empty string, neither the local nor the remote save happens.
        if (playerAudioLanguage.isNotEmpty()) {
            // The same profile id keys both the local preference and the remote settings update.
            val selectedProfileId = userRepository.getLocaleSelectedProfileId()
            // save locally
            sharedPrefsHelper.setPlayerAudioLanguage(
                selectedProfileId,
                playerAudioLanguage,
            )
            // save remotely
            val vost =
                if (playerAudioLanguage == Track.FRA.code3Letters) {
                    LANGUAGE_VF
                } else {
                    LANGUAGE_VOST
                }
            val profileSettings =
                ProfileSettings(
                    language = vost,
                    videoQuality = "",
                    subtitle = "",
                    detailedFeatures = "",
                )

            // This runs after the local save, so the local value is already stored whatever this
            // call returns.
            profileSettingsRepository.putAndSetProfileSettings(
                platforms,
                appVersion,
                selectedProfileId,
                profileSettings,
            )
        }
    }

    companion object {
        private const val LANGUAGE_VF = "vf"
        private const val LANGUAGE_VOST = "vost"
    }
}

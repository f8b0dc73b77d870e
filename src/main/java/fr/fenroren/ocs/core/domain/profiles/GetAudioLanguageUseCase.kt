/*
 * Resolves the player's audio language as a three-letter code, preferring a value saved for the
 * selected profile and otherwise deriving one from the favourite language setting.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track

class GetAudioLanguageUseCase(
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val userRepository: UserRepository
) {
    suspend fun execute(): String {
        val profile = userRepository.getLocaleSelectedProfileId()

        return sharedPrefsHelper.getPlayerAudioLanguage(profile).let { language ->
            if (language.isNotEmpty())
                language
            else {
                // Only an exact "vost" setting selects English; every other value falls back to
                // French.
                if (sharedPrefsHelper.favouriteLanguage.equals("vost"))
                    Track.ENG.code3Letters
                else Track.FRA.code3Letters
            }
        }
    }
}

/*
 * Resolves the text language for the locally selected profile: a stored per-profile value wins,
 * otherwise the global favourite subtitle setting picks a three-letter track code.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track

/** Query current user profile text language preferences */
class GetTextLanguageUseCase(
  private val sharedPrefsHelper: SharedPrefsHelper,
  private val userRepository: UserRepository
) {

  suspend fun execute(): String {
    val selectProfileId = userRepository.getLocaleSelectedProfileId()

    val textLanguage = sharedPrefsHelper.getPlayerTextLanguage(selectProfileId)
    // An empty stored value means no preference; only "vost" falls back to the French code,
    // anything else to NONE.
    return if (textLanguage.isNotEmpty()) {
      textLanguage
    } else when (sharedPrefsHelper.favouriteSubtitle) {
        "vost" -> Track.FRA.code3Letters
        else -> Track.NONE.code3Letters
      }
  }

}

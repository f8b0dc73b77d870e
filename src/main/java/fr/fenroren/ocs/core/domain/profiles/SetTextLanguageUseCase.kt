/*
 * Saves a text language in shared preferences, keyed by the locally selected profile id read from
 * the user repository.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.repositories.repo.UserRepository

/**
 * UseCase that update the preferred text language for the current profile id
 * */
class SetTextLanguageUseCase(
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val userRepository: UserRepository
) {


    suspend fun execute(playerTextLanguage: String) {

        // Empty input is dropped silently, so an earlier stored language is kept.
        if (playerTextLanguage.isNotEmpty()) {
            val profileId = userRepository.getLocaleSelectedProfileId()
            sharedPrefsHelper.setPlayerTextLanguage(profileId, playerTextLanguage)
        }
    }
}

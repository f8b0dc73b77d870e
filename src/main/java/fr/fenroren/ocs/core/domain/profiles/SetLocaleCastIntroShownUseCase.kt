/*
 * Saves, through UserRepository, whether the cast introduction has been shown, passing the flag
 * straight through.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.repositories.repo.UserRepository

class SetLocaleCastIntroShownUseCase(
    private val userRepository: UserRepository,
) {
    suspend fun execute(isCastIntroShown: Boolean) {
        userRepository.setCastIntroShown(isCastIntroShown)
    }
}

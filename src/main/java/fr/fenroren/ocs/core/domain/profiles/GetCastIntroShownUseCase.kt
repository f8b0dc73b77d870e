/*
 * Reads from the user repository whether the cast intro has already been shown.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetCastIntroShownUseCase (
    private val userRepository: UserRepository
) {
    suspend fun execute(): Boolean {
        return userRepository.getCastIntroShown()
    }
}

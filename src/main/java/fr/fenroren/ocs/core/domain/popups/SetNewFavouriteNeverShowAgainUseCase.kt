/*
 * Passes the caller's never-show-again choice for the new-favourite popup to the user repository
 * unchanged; nothing is returned.
 */
package fr.fenroren.ocs.core.domain.popups

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class SetNewFavouriteNeverShowAgainUseCase(
    private val userRepository: UserRepository,
    private val logger: Logger,
) {
    suspend fun execute(neverShowAgain: Boolean) {
        userRepository.setNewFavouriteNeverShowAgain(neverShowAgain)
    }
}

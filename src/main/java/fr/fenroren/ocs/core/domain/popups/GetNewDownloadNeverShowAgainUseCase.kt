/*
 * Returns the stored flag for hiding the new-download popup, read straight from the user
 * repository.
 */
package fr.fenroren.ocs.core.domain.popups

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetNewDownloadNeverShowAgainUseCase(
    private val userRepository: UserRepository,
    private val logger: Logger,
) {
    suspend fun execute(): Boolean = userRepository.getNewDownloadNeverShowAgain()
}

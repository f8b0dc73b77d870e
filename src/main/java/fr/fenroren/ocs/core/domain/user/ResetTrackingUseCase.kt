/*
 * Puts the user back in the unanswered state by clearing the answered flag and removing the stored
 * choice; the last change stamp is left as it was.
 */
package fr.fenroren.ocs.core.domain.user

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class ResetTrackingUseCase(
  private val userRepository: UserRepository,
  private val logger: Logger
) {

  suspend fun execute() {
    userRepository.setTrackingAnswered(false)
    userRepository.removeTrackingEnabled()
  }
}

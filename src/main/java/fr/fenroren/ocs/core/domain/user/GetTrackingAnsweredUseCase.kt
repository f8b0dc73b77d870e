/*
 * Reads whether the user has answered the tracking question, returning the repository's stored
 * flag unchanged.
 */
package fr.fenroren.ocs.core.domain.user

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetTrackingAnsweredUseCase(
  private val userRepository: UserRepository,
  private val logger: Logger
) {

  suspend fun execute(): Boolean =
    userRepository.getTrackingAnswered()
}

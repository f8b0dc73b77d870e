/*
 * Records the user's tracking choice by marking the question answered and storing the choice, then
 * stamping the current time in epoch milliseconds.
 */
package fr.fenroren.ocs.core.domain.user

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class AnswerTrackingUseCase(
  private val userRepository: UserRepository,
  private val logger: Logger
) {

  suspend fun execute(trackingEnabled: Boolean) {
    userRepository.setTrackingAnswered(true)
    userRepository.setTrackingEnabled(trackingEnabled)
    // The expiry check measures elapsed months from this stamp, so each answer restarts that
    // count.
    userRepository.setTrackingLastChangeTimeStamp(System.currentTimeMillis())
  }
}

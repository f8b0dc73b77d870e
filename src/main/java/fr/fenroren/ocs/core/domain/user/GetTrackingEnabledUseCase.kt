/*
 * Reads the stored tracking choice from the repository and returns it as is, without any expiry
 * check.
 */
package fr.fenroren.ocs.core.domain.user

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetTrackingEnabledUseCase(
  private val userRepository: UserRepository,
  private val logger: Logger
) {

  suspend fun execute(): Boolean =
    userRepository.getTrackingEnabled()
}

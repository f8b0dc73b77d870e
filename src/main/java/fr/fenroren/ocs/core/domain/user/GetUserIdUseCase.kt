package fr.fenroren.ocs.core.domain.user

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetUserIdUseCase(
  private val userRepository: UserRepository,
  private val logger: Logger
) {

  /**
   * Returns the repository value, an unset id reading as empty, with no validation.
   */
  suspend fun execute(): String =
    userRepository.getLocaleUserId().orEmpty()
}

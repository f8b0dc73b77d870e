/*
 * Saves, through UserRepository, whether SD quality is forced. The flag is stored directly, and
 * execute makes no other call.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class SetLocaleForceSdQualityUseCase(
    private val userRepository: UserRepository,
    private val logger: Logger,
) {
    suspend fun execute(forceSdQuality: Boolean) {
        userRepository.setLocaleForceSdQuality(forceSdQuality)
    }
}

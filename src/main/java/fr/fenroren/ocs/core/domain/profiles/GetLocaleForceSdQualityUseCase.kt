/*
 * Reads the locally stored user setting that forces SD playback quality, passing the repository's
 * Boolean straight to the caller.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetLocaleForceSdQualityUseCase(
    private val userRepository: UserRepository,
    private val logger: Logger
) {
    suspend fun execute(): Boolean {
        return userRepository.getLocaleForceSdQuality()
    }
}

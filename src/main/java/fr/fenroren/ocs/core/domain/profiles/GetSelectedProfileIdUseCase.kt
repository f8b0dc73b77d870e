/*
 * Returns the id of the locally selected profile straight from the user repository, without
 * transformation.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetSelectedProfileIdUseCase(
    private val userRepository: UserRepository,
    private val logger: Logger
) {
    suspend fun execute(): String {
        return userRepository.getLocaleSelectedProfileId()
    }
}

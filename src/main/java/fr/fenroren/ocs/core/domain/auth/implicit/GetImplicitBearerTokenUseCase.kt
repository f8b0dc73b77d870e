/*
 * Holds a logger and user repository for one suspending execute step that takes no input.
 */
package fr.fenroren.ocs.core.domain.auth.implicit

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetImplicitBearerTokenUseCase(
    private val logger: Logger,
    private val userRepository: UserRepository
) {
    /**
     * Returns Unit, so callers receive no token value from this call.
     */
    suspend fun execute() {
        // TODO: Add Implicit Authentication
    }
}

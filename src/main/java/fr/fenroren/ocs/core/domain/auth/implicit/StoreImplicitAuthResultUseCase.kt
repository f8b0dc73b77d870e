/*
 * Accepts an AuthImplicitResult through one suspending execute call, holding a logger and user
 * repository.
 */
package fr.fenroren.ocs.core.domain.auth.implicit

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class StoreImplicitAuthResultUseCase(
    private val logger: Logger,
    private val userRepository: UserRepository
) {
    /**
     * Returns Unit, so the caller gets no success or failure signal back.
     */
    suspend fun execute(authImplicitResult: AuthImplicitResult) {
        // TODO: Add Authentication
    }
}

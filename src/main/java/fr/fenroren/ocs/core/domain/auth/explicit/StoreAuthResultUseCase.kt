/*
 * Saves each field of a successful AuthResult through UserRepository, one setter per field.
 */
package fr.fenroren.ocs.core.domain.auth.explicit

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class StoreAuthResultUseCase(
    private val userRepository: UserRepository,
    private val logger: Logger
) {

    /**
     * Setters run one after another. If one throws, the setters after it are not called.
     */
    suspend fun execute(authResult: AuthResult) {
        userRepository.setLocaleState(authResult.state)
        userRepository.setLocaleI(authResult.i)
        userRepository.setLocaleUserId(authResult.userId)
        userRepository.setLocaleProviderId(authResult.providerId)
        userRepository.setLocaleBearerToken(authResult.bearerToken)
    }
}

/*
 * Saves the chosen DownloadBitrateKeys value locally through UserRepository. The key is passed
 * straight through with no checking or conversion, and execute makes no other call.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateKeys
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class SetLocaleDownloadBitrateUseCase(
    private val userRepository: UserRepository,
    private val logger: Logger,
) {
    suspend fun execute(downloadBitrateKey: DownloadBitrateKeys) {
        userRepository.setLocaleDownloadBitrateKey(downloadBitrateKey)
    }
}

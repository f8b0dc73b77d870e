/*
 * Reads the locally stored user setting that allows downloads to the SD card, returning the
 * repository's value unchanged.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.UserRepository

class GetDownloadOnSdCardUseCase(private val userRepository: UserRepository,
                                 private val logger: Logger
) {
    suspend fun execute(): Boolean {
        return userRepository.getLocaleAllowDownloadOnSdCard()
    }
}

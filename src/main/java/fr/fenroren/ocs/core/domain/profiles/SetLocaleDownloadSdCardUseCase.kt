/*
 * Applies the SD-card download preference. It first saves the flag locally through UserRepository,
 * then forwards the same value to the download supervisor passed in by the caller.
 */
package fr.fenroren.ocs.core.domain.profiles

import fr.fenroren.ocs.core.repositories.repo.UserRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor

class SetLocaleDownloadSdCardUseCase(
    private val userRepository: UserRepository,
) {
    suspend fun execute(
        allowDownloadOnSdCard: Boolean,
        ocsDownloadSupervisor: OcsDownloadSupervisor,
    ) {
        userRepository.setLocaleAllowDownloadOnSdCard(allowDownloadOnSdCard)
        ocsDownloadSupervisor.switchDownloadOnSdCard(allowDownloadOnSdCard)
    }
}

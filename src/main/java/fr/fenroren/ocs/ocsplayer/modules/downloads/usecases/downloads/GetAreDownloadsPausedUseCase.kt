/*
 * Reports whether downloads are paused, reading the flag stored by the download repository.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository

class GetAreDownloadsPausedUseCase(private val downloadRepository: DownloadRepository) {

    suspend fun execute() : Boolean {
        return downloadRepository.getIsPaused()
    }
}

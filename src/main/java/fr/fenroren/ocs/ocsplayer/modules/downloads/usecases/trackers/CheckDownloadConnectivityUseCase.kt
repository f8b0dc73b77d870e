/*
 * Keeps downloads in step with the network type and the user's mobile data setting. Each execute
 * call does nothing while offline. On mobile data without permission, it sets the blocked flag and
 * pauses all downloads; on Wi-Fi or permitted mobile data, it clears that flag and resumes them.
 * The blocked flag marks pauses made by this check, so only those are undone later.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers

import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.PauseAllDownloadsUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.ResumeAllDownloadsUseCase

class CheckDownloadConnectivityUseCase(
        private val connectivityManager: ConnectivityManager,
        private val downloadRepository: DownloadRepository,
        private val pauseAllDownloadsUseCase: PauseAllDownloadsUseCase,
        private val resumeAllDownloadsUseCase: ResumeAllDownloadsUseCase
) {
    private val LOG_TAG = CheckDownloadConnectivityUseCase::class.java.name

    suspend fun execute() {
        if (connectivityManager.isConnected) {
            val isMobileDataConnected = connectivityManager.isMobileDataConnected
            Logger.d(LOG_TAG, "is mobile connected = $isMobileDataConnected")
            if (isMobileDataConnected) {
                if (downloadRepository.getAllowDownloadWithMobileData()) {
                    // Resuming happens only if this check blocked downloads earlier, so repeated
                    // calls on the same network change nothing.
                    if (downloadRepository.getIsBlocked()) {
                        downloadRepository.setIsBlocked(false)
                        resumeAllDownloadsUseCase.execute()
                        Logger.d(LOG_TAG, "release blocked downloads (Allow mobile data)")
                    }
                } else {
                    // When downloads are already paused, the blocked flag stays false, so a later
                    // switch to Wi-Fi will not resume them here.
                    if (!downloadRepository.getIsPaused()) {
                        downloadRepository.setIsBlocked(true)
                        pauseAllDownloadsUseCase.execute()
                        Logger.d(LOG_TAG, "mobile data not allowed : downloads are blocked")
                    }
                }
            } else {
                if (downloadRepository.getIsBlocked()) {
                    downloadRepository.setIsBlocked(false)
                    resumeAllDownloadsUseCase.execute()
                    Logger.d(LOG_TAG, "release blocked downloads (Wifi)")
                }
            }
        }
    }
}

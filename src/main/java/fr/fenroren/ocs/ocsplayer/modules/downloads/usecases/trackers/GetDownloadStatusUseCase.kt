/*
 * Maps a player download's state to the app's DownloadStatus, using the connectivity flag and the
 * repository's blocked and paused flags.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository

/**
 * Returns received/locale download status, use the repository to check blocked status
 */
class GetDownloadStatusUseCase(
        private val connectivityManager: ConnectivityManager,
        private val downloadRepository: DownloadRepository
) {

    suspend fun execute(download: Download): DownloadStatus {

        // This is checked before the state switch, so a queued or downloading item while offline
        // reports NO_CONNECTIVITY even when it is blocked or paused.
        if (!connectivityManager.isConnected && (download.state == Download.STATE_QUEUED ||
                        download.state == Download.STATE_DOWNLOADING)) {
            return DownloadStatus.NO_CONNECTIVITY
        }

        return when (download.state) {
            Download.STATE_COMPLETED -> DownloadStatus.COMPLETED
            Download.STATE_DOWNLOADING -> DownloadStatus.DOWNLOADING
            Download.STATE_FAILED -> DownloadStatus.FAILED
            Download.STATE_REMOVING -> DownloadStatus.REMOVING
            Download.STATE_QUEUED -> {
                // Blocked wins over paused: a queued item with both flags true reports
                // NO_MOBILE_DATA_PERMISSION, and with neither it reports QUEUED.
                if (downloadRepository.getIsBlocked())
                    DownloadStatus.NO_MOBILE_DATA_PERMISSION
                else if (downloadRepository.getIsPaused())
                    DownloadStatus.STOPPED
                else
                    DownloadStatus.QUEUED
            }
            // A stopped state and a queued item under a global pause both show as STOPPED.
            Download.STATE_STOPPED -> DownloadStatus.STOPPED
            else -> DownloadStatus.NONE
        }
    }
}

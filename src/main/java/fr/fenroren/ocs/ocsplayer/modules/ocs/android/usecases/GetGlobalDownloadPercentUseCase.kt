/*
 * Computes one overall progress figure for downloads started in the current session, along with a
 * flag for whether any of them is in a failed state. Downloads older than the stored session start
 * time are ignored. For each remaining download, the percent from the latest update for its
 * content takes precedence over the tracker's own percent.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.tools.SharedPrefsHelper
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers.GetDownloadStatusUseCase

class GetGlobalDownloadPercentUseCase(
    private val downloadTracker: DownloadTracker,
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val getDownloadStatusUseCase: GetDownloadStatusUseCase
) {
    class Result(val percent: Float, val hasFailedDownload: Boolean)

    suspend fun execute(lastUpdates: List<DownloadUpdate>): Result {
        val startTime = sharedPrefsHelper.downloadSessionStartTime
        val downloadsList = downloadTracker.getDownloadsList()
            .filter { it.startTimeMs >= startTime }

        /**
         * With no downloads in the session, progress reads as complete with no failure.
         */
        if (downloadsList.isEmpty()) {
            return Result(100f, false)
        }

        var activeDownloads = downloadsList.size
        var totalPercent = 0f
        var hasFailedDownload = false
        /**
         * Matched against download.request.id; if updates share a contentId, the last one wins.
         */
        val updatesMap = lastUpdates.associateBy { it.contentId }
        val failedStatuses = listOf(
            DownloadStatus.FAILED,
            DownloadStatus.NO_CONNECTIVITY,
            DownloadStatus.NO_MOBILE_DATA_PERMISSION
        )

        // Downloads being removed are left out of the average.
        downloadsList.forEach { download ->
            if (download.state == Download.STATE_REMOVING) {
                activeDownloads--
                return@forEach
            }

            // A negative percent, such as unknown progress, is raised to 0 so it doesn't pull the
            // average down.
            totalPercent += when (download.state) {
                Download.STATE_COMPLETED -> 100f

                else -> (updatesMap[download.request.id]?.percentDownloaded
                    ?: download.percentDownloaded).coerceAtLeast(0f)
            }

            // After the first failure is found, status lookups are skipped for the remaining
            // downloads.
            if (!hasFailedDownload) {
                val status = getDownloadStatusUseCase.execute(download)
                if (status in failedStatuses) {
                    hasFailedDownload = true
                }
            }
        }

        /**
         * For example, three downloads where one is removing and the others are at 100 and 40 give
         * 140 / 2 = 70; if every download is removing, the result is 100.
         */
        return if (activeDownloads > 0) {
            val percent = totalPercent / activeDownloads
            Result(percent, hasFailedDownload)
        } else {
            Result(100f, false)
        }
    }
}

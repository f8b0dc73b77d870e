/*
 * Builds the DownloadUpdate snapshot for one content item from its ExoPlayer Download, its
 * license, and the list of ongoing downloads. Status and license end time come from the license,
 * and the queue position comes from the repository.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import com.google.android.exoplayer2.offline.Download

import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository

class CreateDownloadUpdateUseCase(private val downloadTracker: DownloadTracker, private val downloadRepository: DownloadRepository) {

    suspend fun execute(
            contentId: String,
            detailLink: String,
            nativeDownload: Download?,
            licenseModel: LicenseModel?,
            licenseRemainingDurationSeconds: Long,
            ongoingDownloadsUseCaseResult: GetOngoingDownloadsUseCase.Result) : DownloadUpdate {

        // No native download means nothing is on disk, so every progress and license field is
        // zeroed and the status is NOT_DOWNLOADED, whatever the license says.
        if(nativeDownload == null) {
            return DownloadUpdate(
                contentId = contentId,
                percentDownloaded = 0F,
                bytesDownloaded = 0,
                status = DownloadStatus.NOT_DOWNLOADED,
                position = 0,
                count = 0,
                licenseEndTime = 0,
                detailLink= detailLink
            )
        }

        // The branches are checked in order, so license problems take precedence over the
        // tracker's own status. A missing license gives NO_LICENSE even if the remaining duration
        // is positive, and zero or negative seconds gives LICENSE_EXPIRED.
        val state = when {
            licenseModel == null -> DownloadStatus.NO_LICENSE
            licenseRemainingDurationSeconds <= 0 -> DownloadStatus.LICENSE_EXPIRED
            else -> downloadTracker.getDownloadStatus(nativeDownload)
        }

        val ongoingDownloadsList = ongoingDownloadsUseCaseResult.ongoingDownloadsList

        // Position is looked up against the same ongoing list whose session count is reported
        // next.
        val downloadPosition = downloadRepository.getDownloadPosition(contentId, ongoingDownloadsList)
        val totalDownloadsInSession = ongoingDownloadsUseCaseResult.downloadsCountInSession

        // The end time uses the model's own stored remaining seconds, not the
        // licenseRemainingDurationSeconds argument. For example, insertedTimeMillis 1_000_000 plus
        // 3600 s times 1000 gives 4_600_000 ms.
        val expirationTimestamp = if(licenseModel != null) {
            licenseModel.insertedTimeMillis + licenseModel.remainingDurationSeconds * 1000
        } else {
            0L
        }

        return DownloadUpdate(
            contentId,
            nativeDownload.percentDownloaded,
            nativeDownload.bytesDownloaded,
            state,
            downloadPosition,
            totalDownloadsInSession,
            licenseEndTime = expirationTimestamp,
            detailLink= detailLink
        )
    }
}

/*
 * Builds the first DownloadUpdate shown for one content item. It takes one snapshot of the
 * tracker's downloads, finds the matching one, looks up the license and its remaining time,
 * computes the ongoing downloads, and passes everything to CreateDownloadUpdateUseCase.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses.LicenseRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses.GetLicenseDurationRemainingUseCase

class GetInitialDownloadUpdateUseCase(
    private val downloadTracker: DownloadTracker,
    private val licenseRepository: LicenseRepository,
    private val getLicenseDurationRemainingUseCase: GetLicenseDurationRemainingUseCase,
    private val getOngoingDownloadsUseCase: GetOngoingDownloadsUseCase,
    private val createDownloadUpdateUseCase: CreateDownloadUpdateUseCase) {

    suspend fun execute(contentId: String, detailLink: String) : DownloadUpdate {

        val nativeDownloads = downloadTracker.getDownloadsList()
        // Null when the tracker has no download with this id, which makes the update
        // NOT_DOWNLOADED.
        val currentNativeDownload = nativeDownloads.firstOrNull { it.request.id == contentId }

        val license = licenseRepository.findByContentId(contentId)
        // -1 stands in when there is no license. The null license itself already selects
        // NO_LICENSE downstream, so this value is not what decides the status.
        val licenseRemainingDuration = if(license == null) {
            -1L
        } else {
            getLicenseDurationRemainingUseCase.execute(license)
        }
        // Reuses the same snapshot, so the position and count agree with the download found above.
        val ongoingDownloadsUseCaseResult = getOngoingDownloadsUseCase.execute(nativeDownloads)

        return createDownloadUpdateUseCase.execute(
            contentId,
            detailLink,
            currentNativeDownload,
            license,
            licenseRemainingDuration,
            ongoingDownloadsUseCaseResult)
    }

}

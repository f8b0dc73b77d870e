/*
 * Removes one download completely: it asks the ExoPlayer download service to drop the media, then
 * deletes the stored download record and its license.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import android.content.Context

import com.google.android.exoplayer2.offline.DownloadService

import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.services.PlayerDownloadService
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses.DeleteLicenseUseCase

class DeleteDownloadUseCase(
    private val context: Context,
    private val downloadRepository: DownloadRepository,
    private val deleteLicenseUseCase: DeleteLicenseUseCase) {

    suspend fun execute(contentId: String) {

        // false asks ExoPlayer not to start the service in the foreground. Any exception is only
        // logged, so the local record and license are still deleted after a failed removal
        // request.
        try {
            DownloadService.sendRemoveDownload(
                context,
                PlayerDownloadService::class.java,
                contentId,
                false)
        } catch (e: Exception) {
            Logger.e(ConstantsDownloads.LOG_TAG, e.message ?: "", e)
        }

        downloadRepository.deleteByContentId(contentId)
        Logger.d(ConstantsDownloads.LOG_TAG, "DeleteDownloadUseCase :: delete download id=$contentId")

        deleteLicenseUseCase.execute(contentId)
    }
}

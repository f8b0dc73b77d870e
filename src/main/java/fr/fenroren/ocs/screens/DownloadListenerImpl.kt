/*
 * Receives batches of download updates and republishes them on the screen view model. It
 * recomputes the global percent from the whole batch, then emits each entry whose status is
 * queued, downloading or completed and differs from the status last stored for that content.
 */
package fr.fenroren.ocs.screens

import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import kotlinx.coroutines.launch

class DownloadListenerImpl(
    private val viewModel: ScreenViewModel,
    private val ocsDownloadSupervisor: OcsDownloadSupervisor
): DownloadListener {

     override fun onDownloadChanged(updates: List<DownloadUpdate>) {
         // The LiveData values are set from the view model's main scope because setting a value
         // directly requires the main thread.
         viewModel.mainScope.launch {
             // Update global download percent
             viewModel._globalDownloadPercentLiveData.value = ocsDownloadSupervisor.getGlobalDownloadPercent(updates)
             // Update actual status
             updates.forEach { downloadUpdate ->
                 // Only update when status has really changed
                 if (listOf(
                         DownloadStatus.QUEUED,
                         DownloadStatus.DOWNLOADING,
                         DownloadStatus.COMPLETED
                     ).contains(downloadUpdate.status)
                     && viewModel.downloadProgressionStatusMap[downloadUpdate.contentId] != downloadUpdate.status) {
                     // Store in internal map and notify listeners
                     viewModel.downloadProgressionStatusMap[downloadUpdate.contentId] = downloadUpdate.status!!
                     viewModel._downloadProgressionStatusLiveData.value = downloadUpdate
                 }
             }
         }
    }
}

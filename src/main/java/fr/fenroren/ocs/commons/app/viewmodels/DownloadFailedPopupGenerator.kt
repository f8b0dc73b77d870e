/*
 * Builds, on demand for a given Activity, the confirmation popup shown after a download fails,
 * with an empty title, an error message, and retry and delete buttons. Both buttons act only
 * through the UiLiveDataHolder. Delete posts the content id to deleteDownloadLiveData. Retry posts
 * that same deletion, waits RETRY_DOWNLOAD_DELAY on the I/O scope, then posts start-download
 * parameters built from the category, content and offline playlist.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity
import android.view.View
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.OfflinePlaylist
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Generator of the pop-up displayed when a download failed, offering to retry or delete it
 *
 * @param viewModel : used to access the popup associated
 * @param uiLiveDataHolder : used to give the UI the download actions to run
 * @param contentCategory : category of the content
 */

class DownloadFailedPopupGenerator(private val viewModel: DownloadPopupViewModel,
                                   private val uiLiveDataHolder: UiLiveDataHolder,
                                   private val contentCategory: ContentCategory,
                                   private val ocsPlayerContent: OcsPlayerContent,
                                   private val offlinePlaylist: OfflinePlaylist) : PopupGenerator {

    override fun generate(activity: Activity): Popup {
        return viewModel.popupFactory.createPopupConfirmation(
            activity,
            "",
            activity.getString(R.string.download_error_message),
            activity.getString(R.string.retry),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Launched on mainScope so the LiveData assignments and the wait run in one
                    // coroutine without blocking the click handler.
                    viewModel.mainScope.launch {
                        viewModel.logger.d(
                            viewModel.LOG_TAG,
                            "showDownloadFailedPopup :: retry :: delete Download"
                        )
                        // A null content id skips the delete, but the restart below still runs.
                        ocsPlayerContent.contentId?.let {
                            uiLiveDataHolder.deleteDownloadLiveData.value = it
                        }

                        // Wait a short delay after removing the download before starting it again
                        viewModel.ioScope.async {
                            delay(viewModel.RETRY_DOWNLOAD_DELAY)
                        }.await()

                        // Posted only after the delay, so the delete set above is emitted first as
                        // a separate value before the new download starts.
                        uiLiveDataHolder.startDownloadLiveData.value = UiLiveDataHolder.StartDownloadParameters(contentCategory, ocsPlayerContent, offlinePlaylist)
                    }
                }
            },
            activity.getString(R.string.download_delete_program),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    viewModel.logger.d(
                        viewModel.LOG_TAG,
                        "showDownloadFailedPopup :: delete :: delete Download"
                    )
                    // Delete alone posts the id and never restarts the download; with a null id,
                    // only the log line runs.
                    ocsPlayerContent.contentId?.let {
                        uiLiveDataHolder.deleteDownloadLiveData.value = it
                    }
                }
            })
    }
}

/*
 * Turns a retry request from a popup into a start-download request. It packs all the arguments
 * unchanged into one value on the shared LiveData holder, for observers of startDownloadLiveData.
 */
package fr.fenroren.ocs.screens

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

/**
 * Retry download listener callback implementation
 */
class RetryDownloadListenerImpl(
    private val uiLiveDataHolder: UiLiveDataHolder
) : PopupFactory.RetryDownloadListener {

    override fun retryDownload(
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        offlinePlaylist: List<OcsPlayerContent>,
        deviceName: String?,
        deviceIdToReplace: String?) {
        // Null deviceName or deviceIdToReplace values are passed through as they are. Setting the
        // value directly requires the main thread.
        uiLiveDataHolder.startDownloadLiveData.value = UiLiveDataHolder.StartDownloadParameters(
            contentCategory,
            ocsPlayerContent,
            offlinePlaylist,
            deviceName,
            deviceIdToReplace
        )
    }
}

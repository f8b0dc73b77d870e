/*
 * Assigns a DownloadFailedPopupGenerator, built from this view model and the failed content's
 * category, content and offline playlist, to the holder's popup LiveData, which the UI can then
 * turn into a popup.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import fr.fenroren.ocs.commons.app.models.OfflinePlaylist
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

suspend fun DownloadPopupViewModel.showDownloadFailedPopupCoroutine (
        ocsPlayerContent: OcsPlayerContent,
        uiLiveDataHolder: UiLiveDataHolder,
        contentCategory: ContentCategory,
        offlinePlaylist: OfflinePlaylist
    ) {
        uiLiveDataHolder.popupGeneratorLiveData.value =
            DownloadFailedPopupGenerator(this, uiLiveDataHolder, contentCategory, ocsPlayerContent, offlinePlaylist)
    }

package fr.fenroren.ocs.commons.app.viewmodels

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import kotlinx.coroutines.async

/**
 * Task used to display a pop-up when the download license expired
 *
 * @param viewModel : used to access the popup associated
 * @param uiLiveDataHolder : used to give the UI the pop-up to display
 * @param contentCategory : category of the content
 */

internal class AvailableLicenseExpiredPopupTask(private val viewModel: DownloadPopupViewModel,
                                                private val uiLiveDataHolder: UiLiveDataHolder,
                                               private val contentCategory: ContentCategory,
                                               private val ocsPlayerContent: OcsPlayerContent) {

    /**
     * Loads the error message on the IO scope and waits for it, then publishes the generator. The
     * assignment runs in the caller's coroutine context, only after the load has finished.
     */
    suspend fun run() {
        val message = viewModel.ioScope.async {
            loadErrorMessage(viewModel)
        }.await()

        uiLiveDataHolder.popupGeneratorLiveData.value = availableLicenseExpiredPopupGenerator(viewModel, message, contentCategory, ocsPlayerContent)
    }
}

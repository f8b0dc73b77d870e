/*
 * Fetches the storage-space error and warning messages on the model's IO scope, then publishes a
 * PopupGenerator to the UI live data so a storage popup can be built later. The popup shows free
 * space as a percentage before and after the download. Choosing its action calls the listener that
 * redirects to the downloads destination.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity
import android.view.View
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.showStoragePopup(
    model: DownloadPopupViewModel,
    freePercentBeforeDownload: Float,
    freePercentAfterDownload: Float,
    navigationListener: DownloadPopupViewModel.NavigationListener,
    uiLiveDataHolder: UiLiveDataHolder
) {
    // Each await suspends until its message is loaded, so the two fetches run one after the other
    // and not in parallel.
    val errorMessage: Message = model
        .ioScope
        .async {
            model.getMessageUseCase.execute(MessageKey.STORAGE_SPACE_ERROR, "", model.NO_MESSAGE)
        }
        .await()
    val warningMessage: Message = model
        .ioScope
        .async {
            model.getMessageUseCase.execute(MessageKey.STORAGE_SPACE_WARNING, "", model.NO_MESSAGE)
        }.await()

    // Messages equal to NO_MESSAGE fall back to the bundled warning text
    uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
        // generate runs only when an activity asks for the popup, so fallback strings come from
        // that activity's resources at that moment.
        override fun generate(activity: Activity): Popup {
            return model.popupFactory.createPopupStorage(
                activity,
                freePercentBeforeDownload,
                freePercentAfterDownload,
                if (errorMessage.body == model.NO_MESSAGE) activity.getString(R.string.popup_limit_message_warning)
                else errorMessage.body,
                if (warningMessage.body == model.NO_MESSAGE) activity.getString(R.string.popup_limit_message_warning)
                else warningMessage.body,
                View.OnClickListener { navigationListener.redirectToMyDownloadsDestination() }
            )
        }
    }
}

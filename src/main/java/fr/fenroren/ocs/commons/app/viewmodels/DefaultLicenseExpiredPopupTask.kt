/*
 * Fetches the same PLAYER_DOWNLOAD_EXPIRED message on the I/O scope, then posts a PopupGenerator
 * for an information popup that has no renew or delete action. When the returned body equals
 * NO_MESSAGE, the popup shows the bundled string resource instead.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.core.models.MessageKey
import kotlinx.coroutines.async

/**
 * Task used to display a pop-up when the download license expired
 */
internal class DefaultLicenseExpiredPopupTask(private val viewModel: DownloadPopupViewModel,
                                              private val uiLiveDataHolder: UiLiveDataHolder) {

    suspend fun run() {
        val message = viewModel.ioScope.async {
            viewModel.getMessageUseCase.execute(MessageKey.PLAYER_DOWNLOAD_EXPIRED, "", viewModel.NO_MESSAGE)
        }.await()

        // The popup is built only when the UI supplies an Activity to resolve strings with; the
        // fetched message is kept until then.
        uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
            override fun generate(activity: Activity): Popup {
                // The last argument is null, so this code attaches no click listener to the popup.
                return viewModel.popupFactory.createPopupInfo(
                    activity,
                    activity.getString(R.string.download_license_expired_title),
                    if (message.body == viewModel.NO_MESSAGE) activity.getString(
                        R.string.download_license_expired_message
                    ) else message.body,
                    null
                )
            }
        }
    }
}

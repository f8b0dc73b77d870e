/*
 * Builds the mobile-data permission popup from values gathered beforehand, and when it closes,
 * stores the user's choice through the view model's use case on the IO scope.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.commons.app.ui.popups.PopupMobileData
import fr.fenroren.ocs.core.models.Message

import kotlinx.coroutines.launch

class MobileDataPopupGenerator internal constructor(
    private val action: MobileDataPermissionAction,
    private val isSimCardPresent: Boolean,
    private val allowDownloadWithMobileData: Boolean,
    private val wifi3g4gAllowedMessage: Message
) : PopupGenerator {
    /**
     * The popup gets the negated permission and onClose negates isChecked back, so a checked box
     * means mobile-data downloads are refused; allowed=true shows unchecked.
     */
    override fun generate(activity: Activity): Popup = action.viewModel.popupFactory.createPopupMobileData(
        activity,
        isSimCardPresent,
        !allowDownloadWithMobileData,
        activity.getString(R.string.popup_mobile_data_wifi_locked),
        if (wifi3g4gAllowedMessage.body == action.viewModel.NO_MESSAGE) {
            activity.getString(R.string.popup_mobile_data_allowed)
        } else {
            wifi3g4gAllowedMessage.body
        },
        object : PopupMobileData.PopupMobileDataListener {
            override fun onClose(isChecked: Boolean) {
                // Launched without waiting, so onClose returns before the setting is saved.
                action.viewModel.ioScope.launch {
                    action.viewModel.setLocaleDownloadMobileDataUseCase.execute(
                        !isChecked,
                        action.ocsDownloadSupervisor
                    )
                }
            }
        }
    )
}

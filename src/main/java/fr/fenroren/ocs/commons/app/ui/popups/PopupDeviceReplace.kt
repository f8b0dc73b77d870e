/*
 * Full-screen popup letting the user pick one Device from a spinner and confirm it with a replace
 * button. Closing does not dismiss directly: it opens a confirmation popup from PopupFactory whose
 * yes action dismisses this one. prepareLayout must run before the replace button does anything,
 * as it fills the spinner and attaches the click handler.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.appcompat.widget.AppCompatSpinner
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.popups.adapters.DeviceSpinnerAdapter
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.Device

class PopupDeviceReplace(context: Context, logger: Logger, private val popupFactory: PopupFactory)
    : AbstractPopup(context, logger, R.layout.view_popup_device_replace) {

    override fun initUI() {
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.findViewById<View>(R.id.include_layout_button_close)
                .setOnClickListener { onCloseClick() }
    }

    private fun onCloseClick() {
        // The title is empty, and the yes listener dismisses this replace popup, not the
        // confirmation.
        popupFactory.createPopupConfirmation(context, "",
                context.getString(R.string.popup_device_cancel_download),
                context.getString(R.string.common_yes),
                View.OnClickListener { dismiss() },
                context.getString(R.string.common_no)).show()
    }

    fun prepareLayout(deviceDtoList: List<Device>, deviceListener: DeviceListener) {
        val deviceSpinner = dialog.findViewById<AppCompatSpinner>(R.id.device_spinner)
        val spinnerAdapter = DeviceSpinnerAdapter(context, deviceDtoList)
        deviceSpinner?.adapter = spinnerAdapter

        val replaceButton = dialog.findViewById<View>(R.id.replace_button)
        setupReplaceButton(replaceButton, deviceListener, deviceSpinner)
    }

    private fun setupReplaceButton(replaceButton: View, deviceListener: DeviceListener,
                                   deviceSpinner: AppCompatSpinner) {
        replaceButton.setOnClickListener {
            // The cast relies on DeviceSpinnerAdapter returning Device items.
            val selectedDevice = deviceSpinner.selectedItem as Device
            // The selection callback runs before dismiss, so it sees the dialog still showing.
            deviceListener.onDeviceSelected(selectedDevice)
            dismiss()
        }
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        dialog.setOnDismissListener(onDismissListener)
    }

    /**
     * Receives the device chosen with the replace button.
     */
    interface DeviceListener {
        fun onDeviceSelected(device: Device)
    }

}

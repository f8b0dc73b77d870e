/*
 * Full-screen popup asking for a device name, prefilled from the build's manufacturer and model,
 * with a validate button that rejects an empty name. On phones a layout listener hides the
 * validate button and the description while the content view shrinks for the soft keyboard.
 * Closing opens a confirmation popup whose yes action dismisses this one, as in the device replace
 * popup.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewTreeObserver
import android.widget.EditText
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.extensions.isTablet
import fr.fenroren.ocs.core.commons.Logger

class PopupDeviceUnknown(
        context: Context, logger: Logger, private val popupFactory: PopupFactory
) : AbstractPopup(context, logger, R.layout.view_popup_device_unknown) {

    override fun initUI() {
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.findViewById<View>(R.id.include_layout_button_close)
            .setOnClickListener { onCloseClick() }
        // Tablets skip the keyboard tracking, so the button and the description are never hidden
        // there.
        if (!context.isTablet())
            addFocusListener()
    }

    private fun addFocusListener() {
        var keyboardShown = false // variable to keep track of whether the keyboard is shown or not
        // Stays at the first positive measured height; later layouts compare against it rather
        // than against the previous layout.
        var lastHeight = -1
        val activityRootView = dialog.window?.decorView?.findViewById<View>(android.R.id.content)
        val button = dialog.findViewById<View>(R.id.validate_button)
        val description = dialog.findViewById<View>(R.id.device_description)

        // add a global layout listener to get notified when the keyboard is shown/hidden
        activityRootView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Example: the first pass records 1800; a keyboard shrinking the content to 1100 gives
            // a difference of 700, above the 100 pixel threshold, so both views hide; returning to
            // 1800 gives 0 and restores them.
            override fun onGlobalLayout() {
                if (lastHeight <= 0) {
                    // set the initial height
                    lastHeight = activityRootView.height
                } else {
                    // calculate the height difference between the lastHeight and the new height
                    val heightDiff = lastHeight - activityRootView.height

                    // if the height difference is greater than a threshold value, the keyboard is shown
                    if (heightDiff > 100) {
                        // hide the button and the description
                        button.visibility = View.GONE
                        description.visibility = View.GONE

                        keyboardShown = true
                    } else {
                        // Restores only once after a hide, so small height changes with the
                        // keyboard down do nothing.
                        if (keyboardShown) {
                            // show the button and the description
                            button.visibility = View.VISIBLE
                            description.visibility = View.VISIBLE

                            keyboardShown = false
                        }
                    }
                }
            }
        })
    }

    private fun onCloseClick() {
        popupFactory.createPopupConfirmation(context, "",
                context.getString(R.string.popup_device_cancel_download),
                context.getString(R.string.common_yes),
                View.OnClickListener { dismiss() },
                context.getString(R.string.common_no)).show()
    }

    fun prepareLayout(errorMessage: String, deviceListener: DeviceListener) {
        val deviceNameEditText = dialog.findViewById<EditText>(R.id.device_edittext)
        setupEditText(deviceNameEditText)

        val validateButton = dialog.findViewById<View>(R.id.validate_button)
        setupValidateButton(validateButton, deviceNameEditText, errorMessage, deviceListener)
    }

    private fun setupEditText(editText: EditText) {
        // Only fills an empty field, so a name already typed survives another prepareLayout call.
        if (editText.text.isEmpty()) editText.setText(getDefaultDeviceName())
    }

    private fun getDefaultDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Case-sensitive prefix test: manufacturer ABC with model ABC 10 gives ABC 10, and with
        // model X5 gives ABC X5.
        return if (model.startsWith(manufacturer)) model else "$manufacturer $model"
    }

    private fun setupValidateButton(validateButton: View, editText: EditText,
                                    errorMessage: String, deviceListener: DeviceListener) {
        validateButton.setOnClickListener {
            val deviceName = editText.text.toString()
            // Only empty text is rejected, so a name of spaces passes; on rejection the error
            // shows on the field and the dialog stays open.
            if (deviceName.isEmpty()) {
                editText.error = errorMessage
            } else {
                dismiss()
                deviceListener.onNameValidated(deviceName)
            }
        }
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        dialog.setOnDismissListener(onDismissListener)
    }

    /**
     * Receives the non-empty name after validation.
     */
    interface DeviceListener {
        fun onNameValidated(deviceName: String)
    }
}

/*
 * Confirmation popup with a title, a message, a confirm button and a footer button, all looked up
 * by id in the base dialog; any missing view is skipped through safe calls. The footer dismisses
 * by default, and setupCancelButton relabels it and replaces that handler.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.content.DialogInterface
import android.view.View
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger

class PopupConfirmation(context: Context, logger: Logger) : AbstractPopup(
        context, logger, R.layout.view_popup_confirmation) {

    override fun initUI() {
        dialog.findViewById<View>(R.id.popup_footer)
                ?.setOnClickListener {
                    dismiss()
                }
    }

    fun setTitle(title: String) {
        dialog.findViewById<FontTextView>(R.id.popup_title)
                ?.text = title
    }

    fun setMessage(message: String) {
        dialog.findViewById<FontTextView>(R.id.popup_message)
                ?.text = message
    }

    fun setupConfirmationButton(label: String, onClickListener: View.OnClickListener) {
        val confirmationButton = dialog.findViewById<FontButton>(R.id.popup_confirmation_button)
        confirmationButton?.text = label
        // The caller's listener runs first and the popup dismisses afterwards, so the callback
        // runs while the dialog is still showing.
        confirmationButton?.setOnClickListener { view ->
            onClickListener.onClick(view)
            dismiss()
        }
    }

    /**
     * Fires only on cancel, such as a back press while cancelable or a cancel() call; the buttons
     * call dismiss, which does not trigger it. Passing null clears it.
     */
    fun setupDismiss(cancelDismissListener: DialogInterface.OnCancelListener?) {
        dialog.setOnCancelListener(cancelDismissListener)
    }

    fun setupCancelButton(label: String, onCancelClickListener: View.OnClickListener?) {
        val cancelButton = dialog.findViewById<FontButton>(R.id.popup_footer)
        cancelButton?.text = label
        cancelButton?.setOnClickListener {
            onCancelClickListener?.onClick(it)
            dismiss()
        }
    }
}

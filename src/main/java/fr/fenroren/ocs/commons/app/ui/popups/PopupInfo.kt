/*
 * Shows a dismissable info dialog whose title, message and footer label are set by the caller
 * after construction; tapping the footer dismisses it, and any listener given to
 * setOnDismissListener is handed straight to the underlying dialog.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.content.DialogInterface
import android.view.View

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger

class PopupInfo(context: Context, logger: Logger) : AbstractPopup(context, logger, R.layout.view_popup_info) {

    override fun initUI() {
        dialog.findViewById<View>(R.id.popup_footer).setOnClickListener { dismiss() }
    }

    fun setTitle(title: String) {
        dialog.findViewById<FontTextView>(R.id.popup_title)?.text = title
}

    fun setMessage(message: String) {
        dialog.findViewById<FontTextView>(R.id.popup_message)?.text = message
}

    /**
     * The footer that dismisses the popup is also a FontButton, so its text serves as the cancel
     * label.
     */
    fun setCancelLabel(label: String) {
        dialog.findViewById<FontButton>(R.id.popup_footer)?.text = label
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        dialog.setOnDismissListener(onDismissListener)
}
}

/*
 * Shows a full-screen notice about a new download with a never-show-again checkbox, and
 * prepareLayout wires its buttons to a Listener. Both of those buttons dismiss before calling the
 * listener, and only the OK button reports the checkbox.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.core.commons.Logger

class PopupNewDownload(context: Context, logger: Logger) : AbstractPopup(context, logger, R.layout.view_popup_new_download) {

    interface Listener {
        fun setNeverShowAgain(neverShowAgain: Boolean)
        fun redirectToSettings()
    }

    override fun initUI() {
        // Stretches the dialog window to fill the screen in both directions.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.findViewById<View>(R.id.include_layout_button_close).setOnClickListener { dismiss() }
    }

    fun setDescriptionMessage(description: String) {
        (dialog.findViewById<View>(R.id.new_download_message) as TextView).text = description
    }

    fun prepareLayout(listener: Listener) {
        val checkbox = dialog.findViewById<AppCompatCheckBox>(R.id.new_download_checkbox)
        // Tapping the label flips the checkbox, so the text is a second touch target.
        dialog.findViewById<View>(R.id.new_download_checkbox_label).setOnClickListener { checkbox.isChecked = !checkbox.isChecked }
        dialog.findViewById<View>(R.id.new_download_button_profile).setOnClickListener {
            dismiss()
            listener.redirectToSettings()
        }
        // Passes the checkbox state as it stands at the moment of the tap.
        dialog.findViewById<View>(R.id.new_download_button_ok).setOnClickListener {
            dismiss()
            listener.setNeverShowAgain(checkbox.isChecked)
        }
    }
}

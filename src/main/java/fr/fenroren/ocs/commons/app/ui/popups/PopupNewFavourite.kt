/*
 * Shows a full-screen notice about a new favourite; prepareLayout lets the user tick
 * never-show-again, and the OK button dismisses the popup, then reports that choice to the
 * Listener.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckBox

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.core.commons.Logger

class PopupNewFavourite(context: Context, logger: Logger) : AbstractPopup(context, logger, R.layout.view_popup_new_favourite) {

    interface Listener {
        fun setNeverShowAgain(neverShowAgain: Boolean)
    }

    override fun initUI() {
        // Fills the screen in both directions; the close button only dismisses and reports
        // nothing.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.findViewById<View>(R.id.include_layout_button_close).setOnClickListener { dismiss() }
    }

    fun prepareLayout(listener: Listener) {
        val checkbox = dialog.findViewById<AppCompatCheckBox>(R.id.new_favourite_checkbox)
        // Tapping the label toggles the checkbox, widening its touch area.
        dialog.findViewById<View>(R.id.new_favourite_checkbox_label).setOnClickListener { checkbox.isChecked = !checkbox.isChecked }
        dialog.findViewById<View>(R.id.new_favourite_button_ok).setOnClickListener {
            dismiss()
            listener.setNeverShowAgain(checkbox.isChecked)
        }
    }
}

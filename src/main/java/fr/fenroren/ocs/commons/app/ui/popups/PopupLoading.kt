/*
 * Shows a loading dialog from its layout; clearing FLAG_DIM_BEHIND leaves the screen behind it
 * undimmed while it is shown.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.view.WindowManager

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.core.commons.Logger

class PopupLoading(context: Context, logger: Logger) : AbstractPopup(context, logger, R.layout.view_popup_loading) {

    override fun initUI() {
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }
}

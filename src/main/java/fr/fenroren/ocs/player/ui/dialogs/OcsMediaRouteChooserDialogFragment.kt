package fr.fenroren.ocs.player.ui.dialogs

import android.content.Context
import android.os.Bundle

import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.media.MediaRouteSelector

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.core.commons.Logger

/**
 * The default logger gives the no-argument constructor that the system uses to make the dialog
 * again after a rotation or a process restore.
 */
class OcsMediaRouteChooserDialogFragment(
    private val logger: Logger = Logger()
) : MediaRouteChooserDialogFragment() {

    private val LOG_TAG = OcsMediaRouteChooserDialogFragment::class.java.name

    /**
     * Supplies the customised chooser dialog with the cast chooser theme instead of the library
     * default.
     */
    override fun onCreateChooserDialog(context: Context, savedInstanceState: Bundle?): MediaRouteChooserDialog {
        return OcsMediaRouteChooserDialog(context, R.style.CastChooserDialogTheme, logger)
    }

    override fun setRouteSelector(selector: MediaRouteSelector?) {
        // Logged after super so the selector is already stored.
        super.setRouteSelector(selector)
        logger.d(LOG_TAG, "_CAST_ setRouteSelector:: $selector")
    }
}

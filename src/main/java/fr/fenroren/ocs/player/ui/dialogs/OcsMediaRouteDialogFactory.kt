/*
 * Builds the cast dialogs that the media route UI asks for: the chooser, which gets this factory's
 * logger, and the controller, which is made with no arguments.
 */
package fr.fenroren.ocs.player.ui.dialogs

import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

import fr.fenroren.ocs.core.commons.Logger

class OcsMediaRouteDialogFactory(
    private val logger: Logger
) : MediaRouteDialogFactory() {
    override fun onCreateChooserDialogFragment(): MediaRouteChooserDialogFragment {
        return OcsMediaRouteChooserDialogFragment(logger)
    }

    override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment {
        return OcsMediaRouteControllerDialogFragment()
    }
}

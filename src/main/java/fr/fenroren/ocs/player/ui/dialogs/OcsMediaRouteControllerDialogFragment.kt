package fr.fenroren.ocs.player.ui.dialogs

import androidx.mediarouter.app.MediaRouteControllerDialogFragment

/**
 * Controller dialog of a connected cast route, shown by the media route button through
 * OcsMediaRouteDialogFactory.
 */
class OcsMediaRouteControllerDialogFragment : MediaRouteControllerDialogFragment()

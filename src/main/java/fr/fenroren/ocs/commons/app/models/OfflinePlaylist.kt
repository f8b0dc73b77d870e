package fr.fenroren.ocs.commons.app.models

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

/**
 * The contents played offline after the current one, in play order.
 */
typealias OfflinePlaylist = List<OcsPlayerContent>

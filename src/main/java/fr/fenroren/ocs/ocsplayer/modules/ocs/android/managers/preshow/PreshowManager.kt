/*
 * Declares how a caller shows pre-playback images on a player view: a suspending preshow sequence
 * that waits within a given scope, and one content image.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.preshow

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView
import kotlinx.coroutines.CoroutineScope

interface PreshowManager {

    suspend fun displayPreShow(content: OcsPlayerContent, ocsPlayerView: OcsPlayerView, ioScope: CoroutineScope)

    suspend fun displayContentImage(content: OcsPlayerContent, ocsPlayerView: OcsPlayerView)
}

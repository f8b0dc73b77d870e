/*
 * Playback manager for TV that relies entirely on the shared setup in AbstractPlaybackManager. Its
 * specific preparation and release add no work, so prepare only wires the common buttons, title,
 * next-episode state and live container.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.playback

import android.content.Context

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView

internal class PlaybackManagerTvImpl(context: Context) : AbstractPlaybackManager(context) {

    override fun specificPrepare(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ) {
        // Do nothing here, everything is handled in abstract class
    }

    override fun release() {
        // Nothing to release
    }

}

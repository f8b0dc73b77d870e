package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.playback

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView

/**
 * Drives the player overlay controls. prepare() wires them to the view and supervisor, and
 * release() ends the manager's use.
 */
interface PlaybackManager {

    /**
     * Prepare the manager to display elements on the ExoPlayerView
     *
     * @param ocsPlayerView the [OcsPlayerView] where to show the elements
     * @param playerContent the [PlayerContent] of the playing element
     * @param ocsAppProvider the [OcsAppProvider]
     * @param ocsPlayerSupervisor the [OcsPlayerSupervisor]
     */
    fun prepare(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    )

    /**
     * Show the language chooser button if `true`, hide if `false`
     */
    fun showLanguageButton(show: Boolean)

    /**
     * Release the manager
     */
    fun release()

}

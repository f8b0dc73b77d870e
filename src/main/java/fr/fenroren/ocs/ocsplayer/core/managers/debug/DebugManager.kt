package fr.fenroren.ocs.ocsplayer.core.managers.debug

import fr.fenroren.ocs.ocsplayer.core.player.Player
import fr.fenroren.ocs.ocsplayer.core.ui.PlayerView

/**
 * Shows the player debug overlay (player state, buffer, bandwidth estimate).
 */
interface DebugManager {
    fun startDebug(player: Player, playerView: PlayerView)
    fun stopDebug()
}

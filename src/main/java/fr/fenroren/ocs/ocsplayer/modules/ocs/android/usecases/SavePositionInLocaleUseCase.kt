/*
 * Saves the supervisor's current player position for a content through the position proxy.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PositionProxy

class SavePositionInLocaleUseCase {
    fun execute(
        content: PlayerContent,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        positionProxy: PositionProxy,
    ) {
        // Writes 0 when the supervisor has no player.
        positionProxy.savePositionMillis(content, ocsPlayerSupervisor.player?.contentPosition ?: 0L)
    }
}

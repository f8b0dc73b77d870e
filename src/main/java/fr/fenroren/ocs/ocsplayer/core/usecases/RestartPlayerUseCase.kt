/*
 * Restarts playback of the given content at the point the current player had reached. It reads
 * that position, releases the supervisor's player, and then asks the supervisor to play again from
 * the saved position.
 */
package fr.fenroren.ocs.ocsplayer.core.usecases

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import fr.fenroren.ocs.ocsplayer.core.PlayerSupervisor
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProviderResolver
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.core.ui.PlayerView

class RestartPlayerUseCase() {

    fun execute(
        content: PlayerContent,
        appDataProvider: AppDataProvider,
        playerView: PlayerView,
        mediaProviderResolver: MediaProviderResolver?,
        playerSupervisor: PlayerSupervisor
    ) {
        Logger.d(ConstantsCore.LOG_TAG, "RestartPlayerUseCase :: restart the player")

        // The position must be read before release, while the old player still exists; with no
        // player, playback restarts at 0.
        val currentPosition = playerSupervisor.player?.contentPosition ?: 0L
        playerSupervisor.release()
        playerSupervisor.play(
            content,
            currentPosition,
            appDataProvider,
            playerView,
            mediaProviderResolver)
    }


}

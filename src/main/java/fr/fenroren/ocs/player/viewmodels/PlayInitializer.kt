/*
 * Holds everything needed to set up the player supervisor, so that setup can run later. start
 * passes the stored supervisor, destination, optional playback listener and UI holder unchanged to
 * the view model's initOcsPlayerSupervisor.
 */
package fr.fenroren.ocs.player.viewmodels

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PlaybackListener

internal class PlayInitializer(private val viewModel: AndroidPlayerViewModel,
                               private val ocsPlayerSupervisor: OcsPlayerSupervisor,
                               private val destination: Destination.PlayContentDestination.PlayerDestination,
                               private val playbackListener: PlaybackListener?,
                               private val uiLiveDataHolder: UiLiveDataHolder)
{
    /**
     * Suspends until the view model's initialisation returns, so callers must call it from a
     * coroutine.
     */
    suspend fun start() {
        viewModel.initOcsPlayerSupervisor(ocsPlayerSupervisor, destination, playbackListener, uiLiveDataHolder)
    }
}

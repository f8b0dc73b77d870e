/*
 * Forwards cast events to the player view model. Route, cast-state, error, playback-state and
 * volume callbacks keep the interface's own default handling. Prepare errors and launch notices
 * are written to the view model's observable fields from its main scope. A change of playback
 * location is acted on only when play moves to the remote device.
 */
package fr.fenroren.ocs.player.viewmodels

import androidx.mediarouter.media.MediaRouter
import fr.fenroren.ocs.player.cast.OcsCastManagerListener
import fr.fenroren.ocs.player.cast.PlaybackLocation
import fr.fenroren.ocs.player.cast.PlaybackState
import kotlinx.coroutines.launch

class CastManagerListener(private val viewModel: AndroidPlayerViewModel) : OcsCastManagerListener {
    override fun onCastRouteAdded(route: MediaRouter.RouteInfo) {
        super.onCastRouteAdded(route)
    }

    override fun onCastStateChanged(state: Int) {
        super.onCastStateChanged(state)
    }

    override fun onError(errorMessage: String) {
        super.onError(errorMessage)
    }

    override fun onPlayBackStateChanged(playbackState: PlaybackState) {
        super.onPlayBackStateChanged(playbackState)
    }

    override fun onVolumeChanged(volume: Int) {
        super.onVolumeChanged(volume)
    }

    /**
     * The error text is assigned inside mainScope rather than on the thread that delivered the
     * callback.
     */
    override fun onCastPrepareError(errorMessage: String) {
        viewModel.mainScope.launch {
            viewModel._castPrepareErrorLiveData.value = errorMessage
        }
    }

    /**
     * Sets the launched flag to true, launched on mainScope like the prepare-error callback.
     */
    override fun onCastLaunched(redirectToFullScreen: Boolean) {
        viewModel.mainScope.launch {
            viewModel._castLaunched.value = true
        }
    }

    override fun onPlayBackLocationChanged(location: PlaybackLocation) {
        viewModel.logger.d(viewModel.LOG_TAG, "_CAST_ onPlayLocationChanged->$location")
        // The location is stored before the switch is called. A repeated REMOTE notice does
        // nothing, and a change to any other location is only logged.
        if (viewModel.playbackLocation != location && location == PlaybackLocation.REMOTE) {
            viewModel.playbackLocation = location
            viewModel.switchPlayBackToRemote()
        }
    }
}

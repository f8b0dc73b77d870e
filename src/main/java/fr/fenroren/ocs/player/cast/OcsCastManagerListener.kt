/*
 * Every callback has an empty default body, so implementers override only the callbacks they need.
 * Beyond the OcsCastListener events, it adds notifications for cast launch and preparation errors.
 */
package fr.fenroren.ocs.player.cast

import androidx.mediarouter.media.MediaRouter

interface OcsCastManagerListener {
    fun onCastStateChanged(newState: Int) {}
    fun onCastRouteAdded(route: MediaRouter.RouteInfo) {}
    fun onPlayBackLocationChanged(location: PlaybackLocation) {}
    fun onPlayBackStateChanged(playbackState: PlaybackState) {}
    fun onVolumeChanged(currentValueAsPercent: Int) {}
    fun onError(errorMessage: String) {}
    fun onCastLaunched(redirectToFullScreen: Boolean) {}
    fun onCastPrepareError(errorMessage: String) {}
}

/*
 * Receives cast state, route, playback location, playback state, volume and error events from the
 * OcsCast it was passed to through init.
 */
package fr.fenroren.ocs.player.cast

import androidx.mediarouter.media.MediaRouter

interface OcsCastListener {
    fun onCastStateChanged(newState: Int)
    fun onCastRouteAdded(route: MediaRouter.RouteInfo)
    fun onPlayBackLocationChanged(location: PlaybackLocation)
    fun onPlayBackStateChanged(playbackState: PlaybackState)
    fun onVolumeChanged(currentValueAsPercent: Int)
    fun onError(errorMessage: String)
}

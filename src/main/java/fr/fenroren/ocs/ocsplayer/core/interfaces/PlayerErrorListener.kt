/*
 * Failure callbacks of the player, each one for a different place the failure starts.
 */
package fr.fenroren.ocs.ocsplayer.core.interfaces

import com.google.android.exoplayer2.ExoPlaybackException

/**
 * Receives the player errors.
 */
interface PlayerErrorListener {
    /**
     * Sent when a non-TV device has a presentation display connected.
     */
    fun onDeviceTvOutputError()
    fun onException(error: Exception)
    fun onPlayerError(error: ExoPlaybackException)
    fun onPlayerInitError(playerInitError: PlayerInitError)
}

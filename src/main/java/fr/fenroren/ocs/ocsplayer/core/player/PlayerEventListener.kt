/*
 * Callbacks that a player implementation invokes for state changes, preparation, playback errors
 * and fallbacks, after registration through addPlayerEventListener.
 */
package fr.fenroren.ocs.ocsplayer.core.player

import com.google.android.exoplayer2.ExoPlaybackException

/**
 * Interface for a listener linked to a player event
 */
interface PlayerEventListener {
    fun onPlayerStateReady(playWhenReady: Boolean): Unit
    fun onPlayerStateBuffering(): Unit
    fun onPlayerStateEnded(): Unit
    fun onPlayerStateIdle(): Unit
    fun onPlayerPrepare(): Unit
    fun onPlayerError(error: ExoPlaybackException): Unit
    fun onL3Fallback(): Unit
    fun onBehindLiveWindowError(): Unit

    /**
     * READY is split into play and pause values, while onPlayerStateReady carries the same split
     * as its playWhenReady flag.
     */
    enum class PlayerState {
        READY_PLAY, READY_PAUSE, BUFFERING, ENDED, IDLE
    }
}

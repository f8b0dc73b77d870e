package fr.fenroren.ocs.ocsplayer.core.player

import android.view.Surface
import com.google.android.exoplayer2.text.TextOutput
import fr.fenroren.ocs.ocsplayer.core.interfaces.TrackListener
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.tracks.PlayerTrack
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track

/**
 * Interface for a player
 */
interface Player {

    /**
     * Prepare the player with the source.
     * @param initialPositionMs: Long to specify a start point in milliseconds.
     */
    fun prepare(initialPositionMs: Long): Unit

    /**
     * Set the surface used by the player.
     * @param surface : Surface used by the player.
     */
    fun setSurface(surface: Surface): Unit

    /**
     * Pause the player.
     */
    fun pause(): Unit

    /**
     * Seek the player at given position in the content.
     * @param newPosition: Long to specify a position in milliseconds.
     */
    fun seek(newPosition: Long): Unit

    /**
     * Stop the player and release it.
     */
    fun release(): Unit

    /**
     * Resume a paused player.
     */
    fun resume(): Unit

    /**
     * Add a [PlayerEventListener] to get player state
     */
    fun addPlayerEventListener(playerEventListener: PlayerEventListener): Unit

    /**
     * Add a [TextOutput] to get subtitle output
     */
    fun addSubtitleOutputListener(subtitleOutputListener: TextOutput?): Unit

    /**
     * Read-only here: this interface offers no way for callers to replace the settings.
     */
    val settings: PlayerSettings
    /**
     * This value, the duration and the bitrate estimate declare no unit, unlike prepare and seek,
     * which take milliseconds. Check the implementation before passing a position back to seek or
     * comparing it with the duration.
     */
    val contentPosition: Long
    val contentDuration: Long
    val bitrateEstimate: Long

    /**
     * Load de tracks.
     * @param trackListener: [TrackListener] to get tracks.
     */
    fun loadTracks(trackListener: TrackListener?): Unit

    /**
     * Get the current audio track playing for content.
     */
    fun getCurrentAudioTrack(): Track

    /**
     * Get the available audio tracks for content.
     */
    fun getAudioTracks(): List<PlayerTrack>

    /**
     * Get the current text track playing for content.
     */
    fun getCurrentTextTrack(): Track

    /**
     * Get the available text tracks for content.
     */
    fun getTextTracks(): List<PlayerTrack>
}

package fr.fenroren.ocs.player.cast

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.mediarouter.app.MediaRouteButton
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.cast.models.OcsCastCustomData

/**
 * One API over Google and Orange cast sessions. hasGoogleSession and hasOrangeSession tell which
 * one is active.
 */
interface OcsCast {

    companion object {
        /**
         * Error text for content using an Orange Cast v1 key, whose stream is no longer supported.
         */
        val ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN = "This is a Orange Cast key v1, stream is now unsupported"
    }

    val castLanguageManager: CastLanguageManager
    val playbackLocation: PlaybackLocation
    val isConnected: Boolean
    val isLive: Boolean
    fun setupCastToolbarButton(context: Context, menu: Menu, menuButtonId: Int): MenuItem
    fun setupCastStandaloneButton(standAloneButton: MediaRouteButton)
    fun init(ocsCastListener: OcsCastListener)
    fun play(castCustomData: OcsCastCustomData)
    fun pause()
    fun resume()
    fun stop()
    fun stopAndDisconnect()
    /**
     * Positions and durations are in milliseconds.
     */
    fun seekTo(positionInMs: Long)
    /**
     * Takes all three ids together, in the same shape CastLanguageManagerListener reports them.
     */
    fun selectTrackIds(videoTrackId: Long, audioTrackId: Long, textTrackId: Long)
    fun getCurrentCastContentDurationInMs(): Long
    fun getCurrentCastContentPositionInMs(): Long
    fun getCurrentCastContent(): OcsCastContent?
    fun getVolumeAsPercent(): Int
    /**
     * Volume is a percentage, as in onVolumeChanged.
     */
    fun setVolume(valueAsPercent: Int)
    fun getCastDeviceVersion(): String?
    fun getCastDeviceModelName(): String?
    fun getCastDeviceRomId(): String?
    fun getCastDeviceIdAsUuid(): String
    fun getTrackingCastTypeValue(): String?
    fun hasAnyMediaSession(): Boolean
    fun hasGoogleSession(): Boolean
    fun hasOrangeSession(): Boolean
    fun dispatchPlaybackState()
}

/*
 * Declares the cast facade the player uses: route button setup, session and playback control,
 * track and volume control, position and device queries, and which SDK session is active. Listener
 * registration goes through init, and content is described by OcsCastCustomData on the way in and
 * OcsCastContent on the way out.
 */
package fr.fenroren.ocs.player.cast

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.mediarouter.app.MediaRouteButton
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.cast.models.OcsCastCustomData

interface OcsCast {

    companion object {
        val ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN = "This is a Orange Cast key v1, stream is now unsupported"
    }

    fun getCastLanguageManager(): CastLanguageManager?
    fun getPlaybackLocation(): PlaybackLocation
    val isConnected: Boolean
    val isLive: Boolean
    fun setupCastToolbarButton(context: Context, menu: Menu, menuButtonId: Int): MenuItem?
    fun setupCastStandaloneButton(standAloneButton: MediaRouteButton)
    fun init(ocsCastListener: OcsCastListener)
    fun play(castCustomData: OcsCastCustomData?)
    /**
     * Loads the content on the connected receiver, from any thread.
     */
    fun loadCast(
        applicationContext: Context,
        isLive: Boolean,
        isAutoPlay: Boolean,
        isNextContent: Boolean,
        ocsCastCustomData: OcsCastCustomData?,
    )
    /**
     * True while the expanded controller is in front.
     */
    fun isCastExpanded(): Boolean
    fun pause()
    fun resume()
    fun stop()
    fun stopAndDisconnect()
    fun seekTo(positionInMs: Long)
    /**
     * Takes the same three ids that CastLanguageManagerListener reports, so selection callbacks
     * can be forwarded here.
     */
    fun selectTrackIds(videoTrackId: Long, audioTrackId: Long, textTrackId: Long)
    fun getCurrentCastContentDurationInMs(): Long
    fun getCurrentCastContentPositionInMs(): Long
    fun getCurrentCastContent(): OcsCastContent?
    val volumeAsPercent: Int
    fun setVolume(valueAsPercent: Int)
    fun getCastDeviceVersion(): String
    fun getCastDeviceModelName(): String
    fun getCastDeviceRomId(): String
    fun getCastDeviceIdAsUuid(): String
    val trackingCastTypeValue: String
    val hasAnyMediaSession: Boolean
    /**
     * Separate flags for the two session kinds.
     */
    val hasGoogleSession: Boolean
    val hasOrangeSession: Boolean
    fun dispatchPlaybackState()
}

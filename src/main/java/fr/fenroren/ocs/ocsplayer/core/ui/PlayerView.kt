/*
 * Hosts an ExoPlayer PlayerView inside a layout that also holds a debug overlay and a buffering
 * indicator, and exposes simple calls to attach a player, toggle those views and switch between
 * fit and zoom resizing. Subclasses may swap the inflated layout; every child view is looked up by
 * id and kept nullable, so a layout lacking some of them just turns the matching calls into
 * no-ops. Key events go straight to the native view, and on TV canGoBack consumes the first back
 * press to hide a visible controller.
 */
package fr.fenroren.ocs.ocsplayer.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.util.DebugTextViewHelper
import com.google.android.exoplayer2.ui.PlayerView as NativePlayerView

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import fr.fenroren.ocs.ocsplayer.core.R
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.player.Player
import fr.fenroren.ocs.ocsplayer.core.player.PlayerImpl
import fr.fenroren.ocs.ocsplayer.core.tools.Logger

open class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {
    private var debugHelper: DebugTextViewHelper? = null
    /**
     * Protected so subclasses can reach the native ExoPlayer view directly.
     */
    protected var nativePlayerView: NativePlayerView? = null
    private var debugRootView: View? = null
    private var debugPlayerView: TextView? = null
    private var debugBufferView: TextView? = null
    private var debugBandwidthView: TextView? = null
    private var bufferingView: View? = null

    init {
        // The layout is inflated into this view, then each child is looked up; findViewById
        // returns null for missing ids, leaving that field null.
        LayoutInflater.from(context).inflate(getResLayoutId(attrs), this)

        nativePlayerView = findViewById(R.id.native_player_view)
        debugRootView = findViewById(R.id.debug_root_view)
        debugPlayerView = findViewById(R.id.debug_player_view)
        debugBufferView = findViewById(R.id.debug_buffer_view)
        debugBandwidthView = findViewById(R.id.debug_bandwidth_view)
        bufferingView = findViewById(R.id.buffering_indicator)
    }

    @LayoutRes
    @Suppress("UNUSED_PARAMETER")
    protected open fun getResLayoutId(attrs: AttributeSet?): Int {
        return R.layout.layout_player_view
    }

    fun setPlayer(player: Player) {
        Logger.d(ConstantsCore.LOG_TAG, "PlayerView :: setPlayer")
        // Stops any running debug helper before the new player is attached.
        this.release()
        // Only PlayerImpl is supported: any other Player implementation makes this cast throw
        // ClassCastException.
        val exoPlayer = (player as PlayerImpl).player
        nativePlayerView?.player = exoPlayer
        nativePlayerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    fun startPlayerDebug(player: Player) {
        val exoPlayer = (player as PlayerImpl).player
        debugRootView?.visibility = VISIBLE
        debugPlayerView?.let {
            // The helper writes player state into the debug text view until release stops it;
            // without that view nothing is started.
            debugHelper = DebugTextViewHelper(exoPlayer, it).also { debugTextViewHelper -> debugTextViewHelper.start() }
        }
    }

    fun showDebugBandwidthText(debugBandwidthText: String) {
        debugBandwidthView?.text = debugBandwidthText
    }

    fun showDebugBufferText(debugBufferText: String) {
        debugBufferView?.text = debugBufferText
    }

    fun showLoadingView() {
        bufferingView?.visibility = VISIBLE
    }

    fun hideLoadingView() {
        bufferingView?.visibility = GONE
    }

    fun hideController() {
        nativePlayerView?.hideController()
    }

    /**
     * Toggles between zoom, which fills the view and may crop, and fit, which letterboxes.
     */
    fun setFullscreenMode(enabled: Boolean) {
        // 4 is the zoom resize mode
        nativePlayerView?.resizeMode = if (enabled) 4 else AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    /**
     * Stops only the debug helper; the native view keeps its player.
     */
    open fun release() {
        Logger.d(ConstantsCore.LOG_TAG, "PlayerView :: release")
        debugHelper?.stop()
    }

    /**
     * Every key goes to the native view; a null event or a missing native view returns false, so
     * RelativeLayout's own handling never runs.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean = event?.let { nativePlayerView?.dispatchKeyEvent(it) } ?: false

    /**
     * Any generic motion, such as mouse or joystick input, reveals the controller before the
     * default handling.
     */
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        nativePlayerView?.showController()
        return super.onGenericMotionEvent(event)
    }

    /**
     * On TV a back press first hides a visible controller and returns false; outside TV, or with
     * the controller hidden, back is always allowed.
     */
    fun canGoBack(appDataProvider: AppDataProvider): Boolean {
        if (appDataProvider.provideIsTv()) {
            if (nativePlayerView != null && nativePlayerView!!.isControllerVisible) {
                nativePlayerView!!.hideController()
                return false
            }
        }
        return true
    }
}

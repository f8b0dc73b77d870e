/*
 * Runs one main-thread task that reposts itself to rewrite the overlay's bandwidth and buffer
 * lines, and startDebug and stopDebug share the refreshTask slot that holds it.
 */
package fr.fenroren.ocs.ocsplayer.core.managers.debug

import android.content.Context
import android.os.Handler

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import fr.fenroren.ocs.ocsplayer.core.player.Player
import fr.fenroren.ocs.ocsplayer.core.player.PlayerImpl
import fr.fenroren.ocs.ocsplayer.core.ui.PlayerView

/**
 * Shows the player debug overlay and refreshes the bandwidth and buffer lines every
 * [ConstantsCore.SETTINGS_DEBUG_DELAY_MILLIS].
 */
class DebugManagerImpl(context: Context) : DebugManager {

    private val handler = Handler(context.mainLooper)
    private var refreshTask: Runnable? = null

    override fun startDebug(player: Player, playerView: PlayerView) {
        // Cancels any earlier loop first, so two refresh loops never post at the same time.
        stopDebug()
        playerView.startPlayerDebug(player)
        refreshTask = object : Runnable {
            override fun run() {
                // Divides the estimate by 1000, so an estimate of 2500000 shows as 2500.
                playerView.showDebugBandwidthText("bandwidth: ${player.bitrateEstimate / 1000} kbps")
                playerView.showDebugBufferText("buffer: ${(player as PlayerImpl).player.totalBufferedDuration} ms")
                // The task reposts itself, so the loop keeps running until stopDebug removes it.
                handler.postDelayed(this, ConstantsCore.SETTINGS_DEBUG_DELAY_MILLIS)
            }
        }.also { handler.post(it) }
    }

    override fun stopDebug() {
        // Removes the pending run, and nulling the slot makes a second stopDebug do nothing.
        refreshTask?.let { handler.removeCallbacks(it) }
        refreshTask = null
    }
}

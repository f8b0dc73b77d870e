/*
 * Passes the player's events to Youbora. At construction it registers one listener on the wrapped
 * Player. Only error events go on, as the name and class that YouboraError derives; every other
 * callback is empty.
 */
package fr.fenroren.ocs.ocsplayer.core.managers.youbora

import com.google.android.exoplayer2.ExoPlaybackException
import com.npaw.youbora.lib6.adapter.PlayerAdapter

import fr.fenroren.ocs.ocsplayer.core.models.errors.YouboraError
import fr.fenroren.ocs.ocsplayer.core.player.Player
import fr.fenroren.ocs.ocsplayer.core.player.PlayerEventListener

/**
 * Youbora adapter of the player: reports the player errors, classified by [YouboraError].
 */
class CustomExoplayer2Adapter(player: Player) : PlayerAdapter<Player>(player) {

    init {
        player.addPlayerEventListener(object : PlayerEventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                val errorInfo = YouboraError(error).errorInfo
                // fireError is the PlayerAdapter call that reports an error to the Youbora plugin.
                fireError(errorInfo.errorName, errorInfo.errorClass)
            }

            override fun onPlayerStateReady(playWhenReady: Boolean) {}
            override fun onPlayerStateBuffering() {}
            override fun onPlayerStateEnded() {}
            override fun onPlayerStateIdle() {}
            override fun onPlayerPrepare() {}
            override fun onL3Fallback() {}
            override fun onBehindLiveWindowError() {}
        })
    }
}

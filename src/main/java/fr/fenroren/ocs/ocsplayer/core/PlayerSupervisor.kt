package fr.fenroren.ocs.ocsplayer.core

import android.app.Activity

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.ContentListener
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProviderResolver
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerErrorListener
import fr.fenroren.ocs.ocsplayer.core.interfaces.TrackListener
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.player.Player
import fr.fenroren.ocs.ocsplayer.core.player.PlayerEventListener
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.core.ui.PlayerView
import fr.fenroren.ocs.ocsplayer.core.usecases.LiveListener

import kotlinx.coroutines.launch

/**
 * Player entry point
 * Creates and drives the [Player] with the dependencies of the [PlayerDependenciesHolder]
 *
 * @param activity
 * @param playerDependenciesHolder The holder of the player dependencies, the shared singleton by default
 */
class PlayerSupervisor(
    private val activity: Activity,
    private val playerDependenciesHolder: PlayerDependenciesHolder = PlayerDependenciesHolderSingleton.getInstance(activity)
) {

    /**
     * Set only inside the coroutine launched by play(), so it stays null until that coroutine has
     * created the player.
     */
    var player: Player? = null
        private set

    var playerErrorListener: PlayerErrorListener? = null
    var additionalPlayerEventListener: PlayerEventListener? = null
    var contentListener: ContentListener? = null
    var trackListener: TrackListener? = null

    var playerSettings: PlayerSettings? = null

    /**
     * Initialize player
     *
     * @param content The [PlayerContent]
     * @param initialPositionMs the initial Video Position in Millisecond. It's used for resuming to a previous position.
     * @param appDataProvider A interface holder with key app informations
     */
    fun play(
        content: PlayerContent,
        initialPositionMs: Long,
        appDataProvider: AppDataProvider,
        playerView: PlayerView,
        mediaProviderResolver: MediaProviderResolver?,
    ) {
        // Runs on the holder's shared main scope. Failures are reported through
        // playerErrorListener and never reach the caller.
        playerDependenciesHolder.mainScope.launch {
            Logger.d(ConstantsCore.LOG_TAG, "PlayerSupervisor :: play")
            try {

                // Check the device before creating the player
                if(!playerDependenciesHolder.deviceManager.checkDevice(appDataProvider, playerErrorListener)) {
                    // When the check fails, no player is created and the catch below reports
                    // nothing.
                    return@launch
                }

                val liveListener = object : LiveListener {
                    override fun onBehindLiveWindowError() {
                        // Rebuilds the player with the same content, provider and view that play()
                        // received.
                        playerDependenciesHolder.restartPlayerUseCase.execute(
                            content, appDataProvider, playerView, mediaProviderResolver, this@PlayerSupervisor
                        )
                    }
                }
                player?.release()
                player = null
                player = playerDependenciesHolder.createPlayerUseCase.execute(
                    content,
                    appDataProvider,
                    playerView,
                    mediaProviderResolver,
                    additionalPlayerEventListener,
                    this@PlayerSupervisor,
                    liveListener,
                    playerDependenciesHolder.ioScope
                )
                // Throws if no player was created, and the catch below passes that to
                // playerErrorListener.
                playerView.setPlayer(player!!)

                // Read when the coroutine runs, not when play() was called. Debug starts only when
                // settings exist and debugMode is true.
                playerSettings?.run {
                    if (debugMode) playerDependenciesHolder.debugManager.startDebug(player!!, playerView)
                }

                // Prepared before Youbora is attached and before onPlayerPrepare is sent.
                player?.prepare(initialPositionMs)

                player?.let {
                    playerDependenciesHolder.youboraManager.initPlugin(activity, it, content, appDataProvider)
                }

                additionalPlayerEventListener?.onPlayerPrepare()
            } catch (exception: Exception) {
                playerErrorListener?.onException(exception)
            }
        }
    }

    /**
     * Resume the stream
     */
    fun resumePlayer() {
        player?.resume()
    }


    /**
     * Pause the stream
     */
    fun pausePlayer() {
        player?.pause()
    }


    /**
     * Release the [PlayerSupervisor] instance and its Holder.
     * Clean memories because PlayerDependenciesHolderSingleton has a static reference
     */
    fun release() {
        Logger.d(ConstantsCore.LOG_TAG, "PlayerSupervisor :: release")
        player?.release()
        // Cancels the holder's scopes and releases the shared repository, device and debug
        // managers for every user of the singleton.
        PlayerDependenciesHolderSingleton.release()
        // Runs after the holder release, since the Youbora manager is not among the objects that
        // release frees.
        playerDependenciesHolder.youboraManager.fireStop()
    }

}

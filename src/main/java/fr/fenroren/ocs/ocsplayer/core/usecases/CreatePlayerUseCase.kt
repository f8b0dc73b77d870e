/*
 * Builds a player for one piece of content and attaches a single event listener that drives the
 * loading view, the youboraManager start and stop calls, and error reporting. Any alternative
 * media provider is resolved on the IO scope first and passed to the PlayerImpl constructor. The
 * listener then forwards every event to the optional additional listener. On a Widevine L1 device,
 * a DRM license request that fails with HTTP 400 forces an L3 fallback instead of reporting the
 * error.
 */
package fr.fenroren.ocs.ocsplayer.core.usecases

import android.content.Context

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.MediaDrmCallbackException
import com.google.android.exoplayer2.upstream.HttpDataSource

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import fr.fenroren.ocs.ocsplayer.core.PlayerSupervisor
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProviderResolver
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.managers.youbora.YouboraManager
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.core.player.Player
import fr.fenroren.ocs.ocsplayer.core.player.PlayerEventListener
import fr.fenroren.ocs.ocsplayer.core.player.PlayerImpl
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.core.ui.PlayerView

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class CreatePlayerUseCase(
    private val context: Context,
    private val exoPlayerRepository: ExoPlayerRepository,
    private val youboraManager: YouboraManager,
    private val deviceManager: DeviceManager) {

    suspend fun execute(
        content: PlayerContent,
        appDataProvider: AppDataProvider,
        playerView: PlayerView,
        mediaProviderResolver: MediaProviderResolver?,
        additionalPlayerEventListener: PlayerEventListener?,
        playerSupervisor: PlayerSupervisor,
        liveListener: LiveListener,
        ioCoroutineScope: CoroutineScope
    ): Player {
        // The resolver call runs on ioCoroutineScope, and a null resolver yields null. The await
        // below suspends execute until it finishes, and any exception thrown by the resolver
        // surfaces there.
        val alternativeMediaProviderDeferred = ioCoroutineScope.async {
            mediaProviderResolver?.getAlternativeMediaProvider(content)
        }

        // If the supervisor has no settings, a default PlayerSettings() is used.
        val player = PlayerImpl(
            context,
            exoPlayerRepository,
            deviceManager,
            content,
            playerSupervisor.playerSettings ?: PlayerSettings(),
            appDataProvider,
            playerSupervisor.playerErrorListener,
            alternativeMediaProviderDeferred.await()
        )
        // The listener captures this player instance, so track loading and resume target the
        // player being returned.
        player.addPlayerEventListener(
            createPlayerEventListener(
                content,
                player,
                playerView,
                additionalPlayerEventListener,
                playerSupervisor,
                liveListener
            )
        )
        return player
    }

    private fun createPlayerEventListener(
        content: PlayerContent,
        player: Player,
        playerView: PlayerView,
        additionalPlayerEventListener: PlayerEventListener?,
        playerSupervisor: PlayerSupervisor,
        liveListener: LiveListener
    ): PlayerEventListener {

        Logger.d(ConstantsCore.LOG_TAG, "CreatePlayerUseCase :: createPlayerEventListener")

        return object : PlayerEventListener {

            // Makes the setup block run only on the first ready state. Later ready events, for
            // example after buffering, only hide the loading view and forward the event.
            private val isInitialized = AtomicBoolean(false)

            override fun onPlayerStateReady(playWhenReady: Boolean) {
                if (!isInitialized.get()) {
                    isInitialized.set(true)
                    player.loadTracks(playerSupervisor.trackListener)
                    // The start event is fired only for non-live content, while fireStop in
                    // onPlayerStateEnded is called for every content type.
                    if (!content.isLive) youboraManager.fireStart()
                    player.resume()
                }
                playerView.hideLoadingView()
                additionalPlayerEventListener?.onPlayerStateReady(playWhenReady)
            }

            override fun onPlayerStateBuffering() {
                playerView.showLoadingView()
                additionalPlayerEventListener?.onPlayerStateBuffering()
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // An HTTP 400 from the DRM license request on a Widevine L1 device triggers an L3 fallback
                var fallback = false // By default fallback is not applied
                try {
                    // ExoPlaybackException.sourceException throws IllegalStateException when the
                    // error is not a source error, so renderer or other errors end up in the catch
                    // below and are reported normally.
                    val sourceError = error.sourceException
                    if (sourceError is DrmSession.DrmSessionException) {
                        val drmCallbackException = sourceError.cause
                        if (drmCallbackException is MediaDrmCallbackException) {
                            val invalidResponseCodeException = drmCallbackException.cause
                            if (invalidResponseCodeException is HttpDataSource.InvalidResponseCodeException) {
                                if (invalidResponseCodeException.responseCode == 400) {
                                    // forceL3Fallback runs whenever the level is L1, even with no
                                    // additional listener. In that case fallback stays false and
                                    // the error is still reported.
                                    if (deviceManager.getWidevineLevel() == WidevineDrm.WidevineLevel.L1.level) {
                                        deviceManager.forceL3Fallback()
                                        if (additionalPlayerEventListener != null) {
                                            additionalPlayerEventListener.onL3Fallback()
                                            // The fallback is handled, the error is not reported
                                            fallback = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The reporting order is supervisor error listener, then hiding the loading
                    // view, then the additional listener; the catch branch uses the same order.
                    if (!fallback) {
                        playerSupervisor.playerErrorListener?.onPlayerError(error)
                        playerView.hideLoadingView()
                        additionalPlayerEventListener?.onPlayerError(error)
                    }
                } catch (e: Exception) {
                    playerSupervisor.playerErrorListener?.onPlayerError(error)
                    playerView.hideLoadingView()
                    additionalPlayerEventListener?.onPlayerError(error)
                }
            }

            // Reaching the end stops the youboraManager session and tells the supervisor's content
            // listener that playback finished.
            override fun onPlayerStateEnded() {
                youboraManager.fireStop()
                playerView.hideLoadingView()
                playerSupervisor.contentListener?.onFinish()
                additionalPlayerEventListener?.onPlayerStateEnded()
            }

            override fun onPlayerStateIdle() {
                playerView.hideLoadingView()
                additionalPlayerEventListener?.onPlayerStateIdle()
            }

            // Unlike the other events, this one is not reported through playerSupervisor;
            // liveListener is notified first.
            override fun onBehindLiveWindowError() {
                liveListener.onBehindLiveWindowError()
                additionalPlayerEventListener?.onBehindLiveWindowError()
            }

            // This listener raises fallbacks itself, so it ignores both the fallback event and the
            // prepare event.
            override fun onL3Fallback() {}

            override fun onPlayerPrepare() {}
        }
    }


}

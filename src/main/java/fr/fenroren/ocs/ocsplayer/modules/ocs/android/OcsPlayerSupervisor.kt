/*
 * Drives playback of an OcsPlaylist on top of a generic PlayerSupervisor. startPlaylist stores the
 * playlist and plays its current content. play shows a preshow the first time a content id is
 * seen, prepares the media on the IO scope, then waits for an initial position to be pushed into
 * initialPositionObservable. When the position arrives, the underlying player starts with an event
 * listener built for that content. That listener sets isPlayerPrepared, publishes player states,
 * starts the background jobs and releases everything when playback ends. Touch events refresh an
 * activity timestamp used for inactivity checks, and release resets the observers, the prepared
 * flag and the jobs.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.google.android.exoplayer2.ExoPlaybackException
import fr.fenroren.ocs.ocsplayer.core.PlayerSupervisor
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.ContentListener
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProviderResolver
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerErrorListener
import fr.fenroren.ocs.ocsplayer.core.interfaces.TrackListener
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueChangeListener
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable
import fr.fenroren.ocs.ocsplayer.core.player.Player
import fr.fenroren.ocs.ocsplayer.core.player.PlayerEventListener
import fr.fenroren.ocs.ocsplayer.core.player.PlayerEventListener.PlayerState
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs.Companion.INACTIVITY_MILLIS
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs.Companion.LOG_TAG
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsErrorListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PlaybackListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PositionProxy
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.SessionListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.playback.PlaybackManagerFactory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.subtitle.SubtitleManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.TrailerOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 *
 * The supervisor is the central point for the logic of OCS player module.
 * It is in charge of:
 * - preparing the media for streaming
 * - chaining the different steps for starting playback: preshow + media reading
 * - starting and stopping the position, simultaneous stream and live channel jobs
 * - managing playlist
 * - managing playback controller visibility
 *
 */
class OcsPlayerSupervisor(
    activity: Activity,
    private val ocsPlayerDependenciesHolder: OcsPlayerDependenciesHolder = OcsPlayerDependenciesHolderSingleton.getInstance(
        activity
    ),
    private val playerSupervisor: PlayerSupervisor = PlayerSupervisor(activity)
) {

    /**
     * Read each time play runs and handed to the media preparation use case, so a listener set
     * later only affects later plays.
     */
    var ocsErrorListener: OcsErrorListener? = null
    /**
     * Only stored and returned here; release does not reset it.
     */
    private var endCreditsAuto: Boolean = false
    var isZoomActivated: Boolean = false

    /**
     * Gets onStart once per prepared run, guarded by isPlayerPrepared, and onFinish when playback
     * ends.
     */
    var sessionListener: SessionListener? = null
    var playbackListener: PlaybackListener? = null
    /**
     * Replaced by each successful play; the single forwarding listener on
     * initialPositionObservable always calls whichever handler is current, so a position delivered
     * late starts the most recently prepared content.
     */
    private var initialPositionChangeListener: ValueChangeListener<Long>? = null
    /**
     * Both stay null until startPlaylist runs, in which case hasNextEpisode returns false and
     * playNextEpisode does nothing.
     */
    private var playlist: OcsPlaylist? = null
    private var playlistInteractor: PlaylistInteractor? = null

    /**
     * Lets playNextEpisode start a new content without keeping the providers and view itself; the
     * instance built in startPlaylist captures them.
     */
    interface PlaylistInteractor {
        fun playContent(playerContent: OcsPlayerContent)
    }

    /**
     * play reads these settings back and uses a default PlayerSettings() when they are null.
     */
    fun setPlayerSettings(playerSettings: PlayerSettings?) {
        playerSupervisor.playerSettings = playerSettings
    }

    fun setContentListener(contentListener: ContentListener) {
        playerSupervisor.contentListener = contentListener
    }

    fun setPlayerErrorListener(playerErrorListener: PlayerErrorListener) {
        playerSupervisor.playerErrorListener = playerErrorListener
    }

    fun setTrackListener(trackListener: TrackListener?) {
        playerSupervisor.trackListener = trackListener
    }

    /**
     * Holds the last controller visibility pushed by onPlaybackControllerVisibility; the initial 0
     * equals View.VISIBLE.
     */
    private val playbackVisibilityObservable =
        object : ValueObservable<Int>() {
            override fun getInitialValue(): Int = 0
        }

    private val playerStateObservable =
        object : ValueObservable<PlayerState>() {
            override fun getInitialValue(): PlayerState = PlayerState.IDLE
        }

    /**
     * Any touch event, including a null value, moves lastActivityTimeStamp forward, which
     * isInactivityDetected compares against. It is a field so release can attach it again after
     * clearing listeners.
     */
    private val touchActivityListener = object : ValueChangeListener<MotionEvent?> {
        override fun onValueChanged(newValue: MotionEvent?) {
            lastActivityTimeStamp = System.currentTimeMillis()
        }
    }

    private val touchEventObservable =
        object : ValueObservable<MotionEvent?>() {
            override fun getInitialValue(): MotionEvent? = null
        }.apply {
            addListener(touchActivityListener)
        }

    // used to start reading -> either 0 for live and trailer contents or the position requested from the PositionProxy
    private val initialPositionObservable =
        object : ValueObservable<Long>() {
            override fun getInitialValue(): Long = 0
        }.apply {
            // Attached once for the supervisor's lifetime; per-content behaviour is switched
            // through initialPositionChangeListener instead of re-registering here.
            addListener(object : ValueChangeListener<Long> {
                override fun onValueChanged(newValue: Long) {
                    initialPositionChangeListener?.onValueChanged(newValue)
                }
            })
        }

    /**
     * Content ids that have already shown a preshow; neither release nor playNextEpisode clears
     * it, so a content replayed by this supervisor skips the preshow.
     */
    private val preshowContentIds = mutableListOf<String>()
    private var lastActivityTimeStamp: Long = System.currentTimeMillis() // ms
    /**
     * Set on the first ready state of a run and cleared by playNextEpisode and release, so the
     * one-time start actions run once per content.
     */
    internal val isPlayerPrepared = AtomicBoolean(false)

    /**
     * Plays the playlist's current content in the caller's coroutine; an empty playlist stores the
     * state but plays nothing. Later contents go through the interactor, which launches play on
     * the main scope.
     */
    suspend fun startPlaylist(
        playlist: OcsPlaylist,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        positionProxy: PositionProxy,
        ocsPlayerView: OcsPlayerView
    ) {
        Logger.d(LOG_TAG, "OcsPlayerSupervisor :: startPlaylist")
        this.playlist = playlist
        this.playlistInteractor = object : PlaylistInteractor {
            override fun playContent(playerContent: OcsPlayerContent) {
                ocsPlayerDependenciesHolder.mainScope.launch {
                    play(playerContent, appDataProvider, ocsAppProvider, positionProxy, ocsPlayerView)
                }
            }
        }
        playlist.getCurrentContent()?.let {
            play(it, appDataProvider, ocsAppProvider, positionProxy, ocsPlayerView)
        }
    }

    /**
     * Shows the preshow and content image, suspends until the media is prepared, then arms a
     * handler that starts the player once an initial position is published.
     */
    internal suspend fun play(
        playerContent: OcsPlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        positionProxy: PositionProxy,
        ocsPlayerView: OcsPlayerView
    ) {
        Logger.d(LOG_TAG, "OcsPlayerSupervisor :: play() method")
        if (!preshowContentIds.contains(playerContent.contentId)) {
            Logger.d(LOG_TAG, "OcsPlayerSupervisor :: displayPreShow")
            preshowContentIds.add(playerContent.contentId ?: "")
            ocsPlayerDependenciesHolder.preshowManager.displayPreShow(
                    playerContent,
                    ocsPlayerView,
                    ocsPlayerDependenciesHolder.ioScope
                )
        }
        Logger.d(LOG_TAG, "OcsPlayerSupervisor :: displayContentImage")
        // Runs on every call, including repeats that skip the preshow.
        ocsPlayerDependenciesHolder.preshowManager.displayContentImage(playerContent, ocsPlayerView)

        Logger.d(LOG_TAG, "OcsPlayerSupervisor :: getPrepareMediaForStreamingUseCase")
        // async followed at once by await suspends this call until preparation finishes on the IO
        // scope; the result may be null.
        val mediaProviderResult = ocsPlayerDependenciesHolder.ioScope.async {
            ocsPlayerDependenciesHolder.prepareMediaForStreamingUseCase.execute(
                playerContent = playerContent,
                playerSettings = playerSupervisor.playerSettings ?: PlayerSettings(),
                appDataProvider = appDataProvider,
                ocsAppProvider = ocsAppProvider,
                ocsErrorListener = ocsErrorListener,
                mainCoroutineScope = ocsPlayerDependenciesHolder.mainScope
            )
        }.await()

        Logger.d(LOG_TAG, "OcsPlayerSupervisor :: getAlternativeMediaProvider")
        // Ignores its argument and always returns the alternative provider from this play's
        // preparation result.
        val mediaProviderResolver = object : MediaProviderResolver {
            override suspend fun getAlternativeMediaProvider(playerContent: PlayerContent): MediaProvider? =
                mediaProviderResult?.alternativeMediaProvider
        }

        // On a null result the failure is only logged: nothing is played and the previous position
        // handler stays in place.
        if (mediaProviderResult != null) {
            // Playback does not start here; it starts when initialPositionObservable receives a
            // value, which happens at once for live and trailer contents, or whenever the proxy
            // delivers a position.
            initialPositionChangeListener = object : ValueChangeListener<Long> {
                override fun onValueChanged(newValue: Long) {
                    // A fresh event listener is built for each start so its callbacks act on this
                    // content and its providers.
                    playerSupervisor.additionalPlayerEventListener =
                        createAdditionalPlayerEventListener(
                            playerContent,
                            appDataProvider,
                            ocsAppProvider,
                            positionProxy,
                            ocsPlayerView
                        )
                    Logger.d(LOG_TAG, "OcsPlayerSupervisor :: playerSupervisor.play")
                    playerSupervisor.play(
                        content = mediaProviderResult.content,
                        initialPositionMs = newValue,
                        appDataProvider = appDataProvider,
                        playerView = ocsPlayerView,
                        mediaProviderResolver = mediaProviderResolver
                    )
                }
            }
            // Example: a VOD content whose proxy sets 125000 starts at 125000 ms, while a live or
            // trailer content always starts at 0.
            if (playerContent is LiveOcsPlayerContent ||
                playerContent is TrailerOcsPlayerContent
            ) {
                initialPositionObservable.value = 0
            } else {
                positionProxy.requestInitialPositionMillis(playerContent, initialPositionObservable)
            }
        } else {
            Logger.e(LOG_TAG, "OcsPlayerSupervisor :: mediaProviderResult is null")
        }
    }

    /**
     * Bridges player events to the view, the state observable, the session listener and the
     * background jobs for one content.
     */
    internal fun createAdditionalPlayerEventListener(
        playerContent: OcsPlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        positionProxy: PositionProxy,
        ocsPlayerView: OcsPlayerView
    ): PlayerEventListener = object : PlayerEventListener {
        // The view is prepared with this supervisor before the jobs start, so the jobs run
        // alongside a prepared view.
        override fun onPlayerPrepare() {
            ocsPlayerView.prepare(
                playerContent = playerContent,
                appDataProvider = appDataProvider,
                ocsAppProvider = ocsAppProvider,
                ocsPlayerSupervisor = this@OcsPlayerSupervisor
            )
            startJobs(playerContent, appDataProvider, ocsAppProvider, positionProxy, ocsPlayerView)
        }

        override fun onPlayerStateReady(playWhenReady: Boolean) {
            if (playWhenReady) {
                playerStateObservable.value = PlayerState.READY_PLAY
            } else {
                playerStateObservable.value = PlayerState.READY_PAUSE
            }
            // Only the first ready state of a run triggers these steps; later ready states after
            // buffering or a pause only update the published state.
            if (!isPlayerPrepared.get()) {
                isPlayerPrepared.set(true)
                sessionListener?.onStart(playerContent)
                // Null player or track lists count as 0. Example: 1 audio and 2 text tracks give
                // true; 1 and 1 give false.
                val hasMultiLanguage =
                        (player?.getAudioTracks()?.size ?: 0) > 1 || (player?.getTextTracks()?.size
                            ?: 0) > 1
                ocsPlayerView.showLanguageOption(hasMultiLanguage)
                ocsPlayerView.hidePreshowImage()
            }
        }

        override fun onPlayerStateBuffering() {
            playerStateObservable.value = PlayerState.BUFFERING
        }

        // ENDED is published before release clears the state listeners, so current observers still
        // receive it; release also stops the jobs.
        override fun onPlayerStateEnded() {
            sessionListener?.onFinish()
            playerStateObservable.value = PlayerState.ENDED
            release()
        }

        override fun onPlayerStateIdle() {
            playerStateObservable.value = PlayerState.IDLE
        }

        override fun onBehindLiveWindowError() {
        }

        override fun onPlayerError(error: ExoPlaybackException) {
        }

        // Runs the whole play sequence again for the same content; its id is already recorded, so
        // the preshow is not shown again.
        override fun onL3Fallback() {
            ocsPlayerDependenciesHolder.mainScope.launch {
                play(playerContent, appDataProvider, ocsAppProvider, positionProxy, ocsPlayerView)
            }
        }
    }

    val player: Player? get() = playerSupervisor.player

    val playbackManagerFactory: PlaybackManagerFactory get() =
        ocsPlayerDependenciesHolder.playbackManagerFactory

    val subtitleManager: SubtitleManager get() = ocsPlayerDependenciesHolder.subtitleManager

    /**
     * Returns false when no playlist has been started.
     */
    fun hasNextEpisode(): Boolean = playlist?.hasNextEpisode() ?: false

    fun findNextContent(): OcsPlayerContent? = playlist?.findNextContent()

    /**
     * Acts only when the playlist moves to a next content. It releases just the underlying player
     * and resets the prepared flag, so the next content's first ready state runs the start
     * actions. Unlike release(), it keeps the observers and leaves the jobs running.
     */
    fun playNextEpisode() {
        playlist?.moveToNextContent()?.let {
            playerSupervisor.release()
            isPlayerPrepared.set(false)
            playlistInteractor?.playContent(it)
        }
    }

    /**
     * Fans the visibility out to the observable, the playback listener and the subtitle manager;
     * hiding the controller (GONE) also resets the live inactivity check.
     */
    fun onPlaybackControllerVisibility(visibility: Int) {
        playbackVisibilityObservable.value = visibility
        playbackListener?.onControllerVisibility(visibility)
        ocsPlayerDependenciesHolder.subtitleManager.onPlaybackControllerVisibility(visibility)
        if (visibility == View.GONE) {
            ocsPlayerDependenciesHolder.liveChannelManager.resetCheckInactivityTask()
        }
    }

    /**
     * Clears before adding, so only the latest observer receives visibility values.
     */
    fun observePlaybackControllerVisibility(listener: ValueChangeListener<Int>) {
        playbackVisibilityObservable.clearListeners()
        playbackVisibilityObservable.addListener(listener)
    }

    /**
     * Same single-observer rule as for visibility: a new observer replaces the previous one.
     */
    fun observePlayerState(listener: ValueChangeListener<PlayerState>) {
        playerStateObservable.clearListeners()
        playerStateObservable.addListener(listener)
    }

    fun onTouchEvent(motionEvent: MotionEvent) {
        touchEventObservable.value = motionEvent
    }

    /**
     * The comparison is inclusive: exactly INACTIVITY_MILLIS after the last touch already counts
     * as inactive.
     */
    fun isInactivityDetected() =
        System.currentTimeMillis() - lastActivityTimeStamp >= INACTIVITY_MILLIS

    fun setEndCreditsAuto(auto: Boolean) {
        endCreditsAuto = auto
    }

    fun areEndCreditsAuto(): Boolean = endCreditsAuto

    fun incrementAutoPlayed() {
        playlist?.incrementAutoPlayed()
    }

    /**
     * Only rewrites the playlist contents; nothing is played from here.
     */
    fun replaceLivePlaylist(newLiveContent: LiveOcsPlayerContent) {
        playlist?.clear()
        playlist?.addContent(newLiveContent)
    }

    /**
     * Regular contents get local and remote position saving plus the simultaneous-stream check;
     * live contents get the inactivity and channel-update tasks; trailers get no jobs.
     */
    internal fun startJobs(
        content: PlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        positionProxy: PositionProxy,
        ocsPlayerView: OcsPlayerView
    ) {
        Logger.d(LOG_TAG, "OcsPlayerSupervisor :: startJobs")
        val isLive = content is LiveOcsPlayerContent
        val isLiveOrTrailer = isLive || content is TrailerOcsPlayerContent
        Logger.d(LOG_TAG, "OcsPlayerSupervisor :: startJobs :: isLiveOrTrailer=$isLiveOrTrailer")
        if (!isLiveOrTrailer) {
            ocsPlayerDependenciesHolder.positionManager.startSavePositionInLocaleTask(
                content = content,
                ocsPlayerSupervisor = this,
                positionProxy = positionProxy
            )
            ocsPlayerDependenciesHolder.positionManager.startSavePositionInRemoteTask(
                content = content,
                appDataProvider = appDataProvider,
                ocsAppProvider = ocsAppProvider,
                ocsPlayerSupervisor = this,
                mainCoroutineScope = ocsPlayerDependenciesHolder.mainScope,
                ioCoroutineScope = ocsPlayerDependenciesHolder.ioScope
            )
            ocsPlayerDependenciesHolder.simultaneousManager.startCheckSimultaneousTask(
                appDataProvider = appDataProvider,
                ocsAppProvider = ocsAppProvider,
                ocsPlayerSupervisor = this,
                ioCoroutineScope = ocsPlayerDependenciesHolder.ioScope,
                mainCoroutineScope = ocsPlayerDependenciesHolder.mainScope
            )
        }
        if (isLive) {
            ocsPlayerDependenciesHolder.liveChannelManager.startCheckInactivityTask(
                ocsAppProvider,
                this
            )
            ocsPlayerDependenciesHolder.liveChannelManager.startUpdateChannelTask(
                content as LiveOcsPlayerContent,
                appDataProvider = appDataProvider,
                ocsAppProvider = ocsAppProvider,
                ocsPlayerSupervisor = this,
                ocsPlayerView = ocsPlayerView
            )
        }
    }

    /**
     * Removes all five tasks, whichever ones startJobs actually started.
     */
    private fun stopJobs() {
        ocsPlayerDependenciesHolder.positionManager.removeSavePositionInLocaleTask()
        ocsPlayerDependenciesHolder.positionManager.removeSavePositionInRemoteTask()
        ocsPlayerDependenciesHolder.simultaneousManager.removeCheckSimultaneousTask()
        ocsPlayerDependenciesHolder.liveChannelManager.removeCheckInactivityTask()
        ocsPlayerDependenciesHolder.liveChannelManager.removeUpdateChannelTask()
    }

    /**
     * Clearing the touch listeners and attaching touchActivityListener again keeps inactivity
     * tracking working after release, while visibility and state observers must register again.
     */
    fun release() {
        playerSupervisor.release()
        playbackVisibilityObservable.clearListeners()
        playerStateObservable.clearListeners()
        touchEventObservable.clearListeners()
        touchEventObservable.addListener(touchActivityListener)
        isPlayerPrepared.set(false)
        stopJobs()
    }

    /**
     * Kept separate from release, which does not call it.
     */
    fun releaseWebServices() {
        ocsPlayerDependenciesHolder.releaseWebServicesUseCase.execute()
    }
}

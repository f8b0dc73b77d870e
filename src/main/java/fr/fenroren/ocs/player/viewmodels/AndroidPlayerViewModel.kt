/*
 * Drives one playback session for the player screen: it wires an OcsPlayerSupervisor with settings
 * and listeners, starts playback, sends tracking events and relays cast state to the UI through
 * LiveData. play() records the incoming destination and runs a PlayAction on the main scope, and
 * PlayAction calls back into the internal members here. Those members include
 * initOcsPlayerSupervisor, the language and playlist fields, and the cast LiveData. Tracking reads
 * the shared playlist and the audio and text languages on every call, so those values must be set
 * before events are sent to carry real values. init() must be called for cast callbacks to arrive,
 * and onCleared removes the cast listener again.
 */
package fr.fenroren.ocs.player.viewmodels

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.domain.CreatePlayerSettingsUseCase
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.analytics.IncrementAndGetNbPlaysUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination.CastDestination
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination.PlayerDestination
import fr.fenroren.ocs.core.domain.player.CreatePlaylistUseCase
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.player.converters.LiveOcsPlayerContentConverter
import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetTextLanguageUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchLivePageUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.singletons.PlayerParameterSingleton
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerErrorListener
import fr.fenroren.ocs.ocsplayer.core.interfaces.TrackListener
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsErrorListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PlaybackListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PositionProxy
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.SessionListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.cast.OcsCastManagerListener
import fr.fenroren.ocs.player.cast.PlaybackLocation
import fr.fenroren.ocs.player.domain.CreateOcsErrorListenerUseCase
import fr.fenroren.ocs.player.domain.CreatePlayerErrorListenerUseCase
import fr.fenroren.ocs.player.domain.CreatePositionProxyUseCase
import fr.fenroren.ocs.player.domain.CreateTrackListenerUseCase
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import fr.fenroren.ocs.player.ui.PlayerActivity
import kotlinx.coroutines.launch

/**
 * Most dependencies are internal rather than private so that PlayAction, PlayerSessionListener and
 * CastManagerListener, which receive this instance, can use them.
 */
class AndroidPlayerViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    internal val logger: Logger,
    internal val getConfigForPlayerUseCase: GetConfigForPlayerUseCase,
    internal val createPlaylistUseCase: CreatePlaylistUseCase,
    private val createPlayerErrorListenerUseCase: CreatePlayerErrorListenerUseCase,
    private val createTrackListenerUseCase: CreateTrackListenerUseCase,
    private val createPositionProxyUseCase: CreatePositionProxyUseCase,
    private val createOcsErrorListenerUseCase: CreateOcsErrorListenerUseCase,
    private val createPlayerSettingsUseCase: CreatePlayerSettingsUseCase,
    internal val playerParameterSingleton: PlayerParameterSingleton,
    private val liveOcsPlayerContentConverter: LiveOcsPlayerContentConverter,
    private val fetchLivePageUseCase: FetchLivePageUseCase,
    internal val getAudioLanguageUseCase: GetAudioLanguageUseCase,
    internal val getTextLanguageUseCase: GetTextLanguageUseCase,
    internal val incrementAndGetNbPlaysUseCase: IncrementAndGetNbPlaysUseCase,
    internal val playContentUseCase: PlayContentUseCase,
    trackingManagerUtils: TrackingManagerUtils,
    internal val airshipManager: AirshipManager,
    private val ocsCastManager: CastManager,
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    /**
     * Uses the fully qualified class name as the tag for every logger call in this class.
     */
    internal val LOG_TAG = AndroidPlayerViewModel::class.java.name

    /*************************************************************************************
     * Play function
     */
    private var incomingDestination: PlayContentDestination.PlayerDestination? = null
    /**
     * Registers the cast listener built at construction, so cast callbacks only reach this view
     * model after this call.
     */
    fun init() {
        logger.d(LOG_TAG, "_CAST_ init::playbackLocation = ${playbackLocation}")
        ocsCastManager.addOcsCastManagerListener(ocsCastManagerListener)
    }

    /**
     * Does nothing until play() has stored a destination. Once one is stored, it switches playback
     * to the remote device with the last destination played, inside a main-scope coroutine.
     */
    internal fun switchPlayBackToRemote() {
        logger.d(LOG_TAG, "_CAST_ switchPlayBackToRemote")
        incomingDestination?.let {
            mainScope.launch {
                switchPlayBackToRemote(it)
            }
        }
    }

    /**
     * Returns at once. The destination is stored before the coroutine starts, so a later
     * switchPlayBackToRemote can reuse it even while PlayAction is still running.
     */
    fun play(
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        destination: PlayContentDestination.PlayerDestination,
        ocsPlayerView: OcsPlayerView,
        playerActivity: PlayerActivity,
        playbackListener: PlaybackListener,
        uiLiveDataHolder: UiLiveDataHolder,
    ) {
        incomingDestination = destination
        mainScope.launch {
            PlayAction(
                this@AndroidPlayerViewModel,
                ocsPlayerSupervisor,
                destination,
                playbackListener,
                uiLiveDataHolder,
                playerActivity,
                ocsPlayerView
            ).play()
        }
    }

    /**
     * It is a suspend function because the player settings come from a suspending use case. Every
     * listener is built against the same uiLiveDataHolder, so errors and session events land on
     * the holder of the screen that called play.
     */
    internal suspend fun initOcsPlayerSupervisor(
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        destination: PlayerDestination,
        playbackListener: PlaybackListener?,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        ocsPlayerSupervisor.apply {
            setPlayerSettings(getPlayerSettings())
            setPlayerErrorListener(getPlayerErrorListener(uiLiveDataHolder))
            setTrackListener(trackListener)
            ocsErrorListener = getOcsErrorListener(uiLiveDataHolder)
            // The session listener gets the destination's liveKey, which lets it work with the
            // live content matching that key.
            sessionListener = (
                getSessionListener(
                    ocsPlayerSupervisor,
                    uiLiveDataHolder,
                    destination.liveKey
                )
            )
            // A null listener is passed through as is, which clears any playback listener set
            // earlier.
            this.playbackListener = playbackListener
        }
    }

    /**
     * It is a getter, not a stored value, so each read runs the use case again and yields a fresh
     * listener bound to ioScope.
     */
    private val trackListener: TrackListener?
        get() = createTrackListenerUseCase.execute(platforms = platforms, ioCoroutineScope = ioScope)

    /**
     * Like trackListener, each read builds a new proxy instead of returning a cached one.
     */
    internal val positionProxy: PositionProxy
        get() = createPositionProxyUseCase.execute(ioCoroutineScope = ioScope)

    internal suspend fun getPlayerSettings(): PlayerSettings? {
        return createPlayerSettingsUseCase.execute()
    }

    private fun getPlayerErrorListener(uiLiveDataHolder: UiLiveDataHolder): PlayerErrorListener {
        return createPlayerErrorListenerUseCase.execute(
            uiLiveDataHolder = uiLiveDataHolder, platforms = platforms,
            ioCoroutineScope = ioScope, mainCoroutineScope = mainScope
        )
    }

    private fun getOcsErrorListener(uiLiveDataHolder: UiLiveDataHolder): OcsErrorListener {
        return createOcsErrorListenerUseCase.execute(
            platforms = platforms, ioCoroutineScope = ioScope, mainCoroutineScope = mainScope,
            uiLiveDataHolder = uiLiveDataHolder, onPopupDismissListener = OcsErrorDismissListener(uiLiveDataHolder = uiLiveDataHolder)
        )
    }

    private fun getSessionListener(
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        uiLiveDataHolder: UiLiveDataHolder,
        liveKey: String
    ): SessionListener {
        return PlayerSessionListener(this@AndroidPlayerViewModel, liveKey, uiLiveDataHolder, ocsPlayerSupervisor)
    }

    /**
     * The handler and runnable are kept as fields so killHeartBeatPlaying can cancel the pending
     * post.
     */
    private var heartBeatWhilePlayingHandler: Handler? = null
    private var heartBeatPlayingRunnable: Runnable? = null

    /**
     * Cancels any earlier loop first, so repeated calls leave one heartbeat running. The
     * no-argument Handler binds to the calling thread's Looper, so this must be called on a thread
     * that has one, such as the main thread.
     */
    internal fun initHeartBeatPlaying(ocsPlayerSupervisor: OcsPlayerSupervisor) {
        killHeartBeatPlaying()
        heartBeatWhilePlayingHandler = Handler()
        // The runnable posts itself again after each report. It therefore keeps firing every
        // 600000 ms until its callbacks are removed.
        heartBeatPlayingRunnable = Runnable {
            trackHeartBeatPlaying(ocsPlayerSupervisor)

            // Every 10 minutes
            heartBeatWhilePlayingHandler?.postDelayed(
                heartBeatPlayingRunnable,
                600000L
            )
        }

        // The first post is delayed as well, so the first PLAYING event is sent ten minutes after
        // start, not at once.
        heartBeatWhilePlayingHandler?.postDelayed(
            heartBeatPlayingRunnable,
            600000L
        )
    }

    /**
     * Removes pending posts of the current runnable. The fields keep their values, and a later
     * initHeartBeatPlaying replaces them.
     */
    fun killHeartBeatPlaying() {
        heartBeatPlayingRunnable?.let {
            heartBeatWhilePlayingHandler?.removeCallbacks(it)
        }
    }

    /**
     * Holds the playlist of the current session. While it is null, currentContent is null and
     * tracking falls back to "undefined".
     */
    internal var playlist: OcsPlaylist? = null

    /**
     * Only releases the supervisor. The heartbeat is stopped separately, through
     * killHeartBeatPlaying.
     */
    fun release(ocsPlayerSupervisor: OcsPlayerSupervisor) {
        ocsPlayerSupervisor.release()
    }

    fun requestReview(uiLiveDataHolder: UiLiveDataHolder) {
        // Posts the current content id, or an empty string when there is no current content.
        uiLiveDataHolder.requestReviewLiveData.value = currentContent?.contentId ?: ""
    }

    /**
     * Empty until assigned. trackPlayerEvent sends "undefined" in place of an empty value.
     */
    internal var audioLanguage: String = ""
    internal var textLanguage: String = ""

    /*****************************************************************************************************
     * Tracking
     */
    private fun getStreamPosition(ocsPlayerSupervisor: OcsPlayerSupervisor): Long {
        // Returns the player's raw contentPosition, or 0 when the supervisor has no player.
        val playerView = ocsPlayerSupervisor.player
        return playerView?.contentPosition ?: 0
    }

    /**
     * Both values must be present, otherwise the result is 0. For example, position 30000 and
     * duration 120000 give 30000 * 100 / 120000 = 25.0.
     */
    private fun getCurrentPlayerPositionInPercent(ocsPlayerSupervisor: OcsPlayerSupervisor): Float {
        val position = ocsPlayerSupervisor?.player?.contentPosition
        val duration = ocsPlayerSupervisor?.player?.contentDuration
        if (position == null || duration == null) return 0F
        return position.toFloat() * 100F / duration.toFloat()
    }

    /**
     * Read from the playlist on each access, so it follows whichever entry the playlist currently
     * reports.
     */
    internal val currentContent: OcsPlayerContent?
        get() = playlist?.getCurrentContent()

    /**
     * Fetches the live page and converts the first content whose key equals liveKey. A non-success
     * output, or no matching key, returns null.
     */
    internal suspend fun getLiveOcsPlayerContent(
        platforms: Platforms,
        liveKey: String
    ): LiveOcsPlayerContent? {
        // The version argument is passed as a fixed string.
        val output = fetchLivePageUseCase.execute(platforms, "2.4.6")
        if (output is Output.Success) {
            output.result.contents.find { it.key == liveKey }?.let {
                return liveOcsPlayerContentConverter.convertToPlayerContent(it)
            }
        }
        return null
    }

    /**
     * The label is the position as a percentage of the duration, for example "25.0".
     */
    private fun trackHeartBeatPlaying(ocsPlayerSupervisor: OcsPlayerSupervisor) {
        val currentPosition = getCurrentPlayerPositionInPercent(ocsPlayerSupervisor)
        trackPlayerEvent(ocsPlayerSupervisor, EventAction.PLAYING.value, currentPosition.toString())
    }

    /**
     * Takes the current content once into a local, so the id and parent id come from the same
     * content even if the playlist moves on during the call.
     */
    fun trackPlayerEvent(
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        actionEvent: String,
        labelEvent: String
    ) {
        // For content that is not SerializedOcsPlayerContent, the parent id is "undefined".
        val currentContent = currentContent
        val contentId = currentContent?.contentId
        // Missing values are tracked as "undefined"
        val parentId = when (currentContent) {
            is SerializedOcsPlayerContent -> currentContent.seriesOcsId
            else -> "undefined"
        }
        // For example, with audioLanguage "" and textLanguage "fr", the stream language is sent as
        // "undefined" and the subtitles as "fr".
        val audio = if (audioLanguage.isNotEmpty()) audioLanguage else "undefined"
        val text = if (textLanguage.isNotEmpty()) textLanguage else "undefined"
        // The page name is PLAYER_PATTERN formatted with the content id, so an event with no
        // content is tracked on the page built from "undefined".
        val trackInfos = TrackingBundle().apply {
            putString(
                TrackingVarName.EVENT.value,
                TrackingConstants.Events.PLAYER.value
            )
            putString(
                TrackingVarName.PAGE.value,
                String.format(PageName.PLAYER_PATTERN.value, contentId ?: "undefined")
            )
            putString(TrackingVarName.CONTENT_ID.value, contentId ?: "undefined")
            putString(
                TrackingVarName.PARENT_ID.value,
                parentId
            )
            putString(
                TrackingVarName.EVENT_CATEGORY.value,
                EventCategory.PLAYER.value
            )
            putString(TrackingVarName.EVENT_ACTION.value, actionEvent)
            putString(TrackingVarName.EVENT_LABEL.value, labelEvent)
            // Unlike the label of heartbeat and exit events, which is a percentage, the stream
            // position is the raw contentPosition value.
            putString(
                TrackingVarName.STREAM_POSITION.value,
                getStreamPosition(ocsPlayerSupervisor).toString()
            )
            putString(TrackingVarName.STREAM_LANGUE.value, audio)
            putString(TrackingVarName.STREAM_SOUS_TITRES.value, text)
        }
        sendEventTracking(trackInfos)
    }

    /**
     * Sends a screen view, not an event, with only the page, content id and parent id. A null
     * parentId becomes "undefined".
     */
    fun trackPlayerScreenView(contentId: String, parentId: String?) {
        val trackInfos = TrackingBundle().apply {
            putString(
                TrackingVarName.PAGE.value,
                String.format(PageName.PLAYER_PATTERN.value, contentId)
            )
            putString(TrackingVarName.CONTENT_ID.value, contentId)
            putString(
                TrackingVarName.PARENT_ID.value,
                parentId ?: "undefined"
            )

        }
        sendScreenTracking(trackInfos)
    }

    /**
     * Sends an EXIT event whose label is the percentage reached, computed as in the heartbeat.
     */
    fun trackPlayerExit(ocsPlayerSupervisor: OcsPlayerSupervisor) {
        trackPlayerEvent(
            ocsPlayerSupervisor,
            EventAction.EXIT.value,
            getCurrentPlayerPositionInPercent(ocsPlayerSupervisor).toString()
        )
    }

    //*******************************************************************************************
    // Cast management
    internal val _switchToRemoteDestinationLiveData =
        MutableLiveData<CastDestination>()
    /**
     * Each backing MutableLiveData is internal so that code in this module can post to it, while
     * other callers only get the read-only LiveData.
     */
    val switchToRemoteDestinationLiveData: LiveData<CastDestination>
        get() = _switchToRemoteDestinationLiveData

    internal val _castPrepareErrorLiveData = MutableLiveData<String>()
    val castPrepareErrorLiveData: LiveData<String>
        get() = _castPrepareErrorLiveData


    internal val _castLaunched = MutableLiveData<Boolean>()
    val castLaunched: LiveData<Boolean>
        get() = _castLaunched

    /**
     * Taken from the cast manager when the view model is built. It is a var so the current
     * location can be replaced later.
     */
    internal var playbackLocation: PlaybackLocation = ocsCastManager.getPlaybackLocation()

    /**
     * Built during construction, registered only when init() is called, and removed in onCleared.
     */
    private val ocsCastManagerListener: OcsCastManagerListener =
        CastManagerListener(this)

    /**
     * Removing the listener stops the cast manager from calling into a cleared view model through
     * CastManagerListener.
     */
    override fun onCleared() {
        super.onCleared()
        ocsCastManager.removeOcsCastManagerTempListener(ocsCastManagerListener)
    }
}

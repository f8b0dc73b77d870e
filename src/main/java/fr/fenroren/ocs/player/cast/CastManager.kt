/*
 * Turns a CastDestination into a Cast queue and loads it on the receiver through ocsCast. It then
 * relays receiver events to the registered OcsCastManagerListener objects. A launch uses the
 * playlist held in PlayerParameterSingleton, or fetches one when that is null, and converts it to
 * a queue. It sends the first entry to the Play API together with the cast device's identifiers,
 * builds custom data from the result and hands that data to ocsCast.loadCast. init gives ocsCast a
 * single CastManagerOcsCastListener built with this manager. Two coroutine scopes share one
 * SupervisorJob, and a Handler reposts a tracking heartbeat every ten minutes and a bookmark save
 * every five minutes once their jobs are started.
 */
package fr.fenroren.ocs.player.cast

import android.content.Context
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouter
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.SavePlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination.CastDestination
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistUseCase
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.EVENT
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.EVENT_ACTION
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.EVENT_CATEGORY
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName.EVENT_LABEL
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.singletons.PlayerParameterSingleton
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.player.cast.domain.BuildCastCustomDataUseCase
import fr.fenroren.ocs.player.cast.domain.ConvertToCastQueueUseCase
import fr.fenroren.ocs.player.cast.domain.InjectApiPlayCastUseCase
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.cast.models.OcsCastCustomData
import fr.fenroren.ocs.player.domain.CreateOcsCastErrorListenerUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every collaborator comes in through the constructor. The ones marked internal stay reachable
 * from the rest of the module, while the private ones serve only this class's queue building,
 * bookmark and tracking code.
 */
class CastManager(
    private val appDispatchers: AppDispatchers,
    internal val logger: Logger,
    internal val platforms: Platforms,
    internal val ocsCast: OcsCast,
    private val getConfigForPlayerUseCase: GetConfigForPlayerUseCase,
    private val injectApiPlayCastUseCase: InjectApiPlayCastUseCase,
    // player use case
    internal val createOcsCastErrorListenerUseCase: CreateOcsCastErrorListenerUseCase,
    private val createPlaylistUseCase: CreatePlaylistUseCase,
    // cast use case
    private val convertToCastQueueUseCase: ConvertToCastQueueUseCase,
    private val buildCastCustomDataUseCase: BuildCastCustomDataUseCase,
    // bookmark use case
    private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase,
    private val savePlayerBookmarkUseCase: SavePlayerBookmarkUseCase,
    // singleton
    private val playerParameterSingleton: PlayerParameterSingleton,
    // message use case
    internal val getMessageUseCase: GetMessageUseCase,
    private val trackingManagerUtils: TrackingManagerUtils,
) {
    /**
     * The fully qualified class name, passed as the tag of every log call in this class.
     */
    internal val LOG_TAG = CastManager::class.java.name

    /**
     * Created once for this manager and reused by every trackPlayerEvent call, whether it comes
     * from the heartbeat or from a skip.
     */
    private val trackingManager = trackingManagerUtils.createInstance()
    /**
     * Both scopes below share this SupervisorJob. A failing child coroutine therefore does not
     * cancel its siblings or the other scope, and cancelling this one job would stop the work of
     * both scopes.
     */
    private val viewModelJob = SupervisorJob()
    /**
     * Runs the launch and skip flows and the reads of cast device and playback state.
     */
    internal val mainScope = CoroutineScope(appDispatchers.main + viewModelJob)
    /**
     * Runs the use cases and the loadCast calls made on the expanded-controller path and on the
     * skip path.
     */
    internal val ioScope = CoroutineScope(appDispatchers.io + viewModelJob)

    /**
     * Built on the first getOcsCastListener call and kept, so a later init hands ocsCast the same
     * listener object.
     */
    private var ocsCastListener: OcsCastListener? = null

    internal var lastTrackedContentId = ""
    /**
     * A plain list that every dispatch method walks in registration order.
     * addOcsCastManagerListener keeps it free of duplicates.
     */
    private val castManagerListeners = mutableListOf<OcsCastManagerListener>()

    // region handler & runnables
    private val handler = Handler()
    /**
     * Keeps the last heartbeat runnable posted on the handler, so that stopTrackingHeartBeatJob
     * can remove its pending post.
     */
    private var trackingHeartBeatRunnable: TrackingHeartBeatRunnable? = null
    /**
     * Keeps the last bookmark runnable, for the same reason as the heartbeat field above.
     */
    private var bookmarkRunnable: BookmarkRunnable? = null
    // endregion

    fun init(abstractActivity: AbstractActivity) {
        // Can be called again, for example from a new activity, without creating a second
        // listener, because getOcsCastListener returns the cached one.
        ocsCast.init(ocsCastListener = getOcsCastListener(abstractActivity))
    }

    /**
     * The first call creates the listener with the given activity and stores it. Later calls
     * return that stored listener even when another activity is passed, so the listener keeps the
     * first activity it was built with.
     */
    private fun getOcsCastListener(abstractActivity: AbstractActivity): OcsCastListener {
        return ocsCastListener
            ?: CastManagerOcsCastListener(this, abstractActivity).also { ocsCastListener = it }
    }

    //region OcsCast
    fun setupCastToolbarButton(context: Context, menu: Menu, menuButtonId: Int): MenuItem? =
        ocsCast.setupCastToolbarButton(context, menu, menuButtonId)

    /**
     * Forwards the standalone route button to ocsCast, just as the toolbar variant above forwards
     * the menu item.
     */
    fun setupCastStandaloneButton(standAloneButton: MediaRouteButton) =
        ocsCast.setupCastStandaloneButton(standAloneButton)

    // region launch Cast queue
    fun launchCast(
        castDestination: CastDestination,
        abstractActivity: AbstractActivity,
    ) {
        // Read before the coroutine starts. The branch below therefore depends on what was on the
        // receiver at call time, not after the Play API round trip.
        val currentCastContent = ocsCast.getCurrentCastContent()

        logger.d(LOG_TAG, "_CAST_ launchCast::attempting Cast queue building from incoming intent")
        // Everything after this line suspends inside mainScope. launchCast itself returns at once,
        // and listeners learn the outcome only through the dispatch methods.
        mainScope.launch {
            val ocsCastQueue = buildOcsCastQueueFromIntent(castDestination)
            // The pair is split from PlayApiResult: true with null data means ignored, false with
            // null means the failure was already reported, and false with data means load it.
            val (isRequestIgnored, ocsCastCustomData) = buildCastCustomDataWithPlayApi(
                abstractActivity,
                ocsCastQueue
            )
            if (isRequestIgnored) {
                // same content has been requested twice, do not do anything just wait to receive playState update from ocsCast
                logger.d(
                    LOG_TAG,
                    "_CAST_ launchCast :: same content casted twice, do not launch in backgroundnot do anything just wait to receive playState update from ocsCast"
                )
                return@launch
            }
            // Without custom data (an empty queue, a device refused or a Play API error, already
            // told to the listeners as a prepare error) nothing is loaded nor opened.
            if (ocsCastCustomData == null) return@launch
            // With content already on the receiver, an expanded controller gets the new queue
            // loaded in place. In every other case the queue is loaded and listeners are told to
            // open the full-screen player.
            if (currentCastContent != null) {
                // someone else is casting
                if (ocsCast.isCastExpanded()) {
                    // FULL SCREEN CCP : launch new content and stay in fullscreen
                    logger.d(
                        LOG_TAG,
                        "_CAST_ launchCast::CCP FULL_SCREEN -> RETRIEVAL: ocsCast.loadCast with ocsCastCustomData:"
                    )
                    logger.d(
                        LOG_TAG,
                        "_CAST_ launchCast::CCP FULL_SCREEN -> RETRIEVAL: ${ocsCastCustomData.toString()}"
                    )
                    logger.d(
                        LOG_TAG,
                        "_CAST_ launchCast::CCP FULL_SCREEN -> ocsCastCustomData = $ocsCastCustomData"
                    )

                    // On this path loadCast runs on ioScope and no launch event is dispatched. The
                    // expanded controller is already on screen, so no listener is asked to
                    // redirect.
                    ioScope.launch {
                        ocsCast.loadCast(
                            applicationContext = abstractActivity.applicationContext,
                            isLive = false,
                            isAutoPlay = true,
                            isNextContent = false,
                            ocsCastCustomData = ocsCastCustomData,
                        )
                    }
                } else {
                    // some video is casting but the player is not expanded
                    ocsCast.loadCast(abstractActivity.applicationContext, false, true, false, ocsCastCustomData)
                    // Listeners are told to open the full-screen player only after loadCast has
                    // been called on the main coroutine.
                    dispatchCastLaunchedToListeners(redirectToFullScreen = true)
                }
            } else {
                // nobody is casting, launch the incoming Cast queue in fullscreen
                ocsCast.loadCast(abstractActivity.applicationContext, false, true, false, ocsCastCustomData)
                dispatchCastLaunchedToListeners(redirectToFullScreen = true)
            }
        }
    }

    /**
     * Logs the destination and delegates. The queue it returns can be empty, which
     * buildCastCustomDataWithPlayApi then reports as a prepare error.
     */
    private suspend fun buildOcsCastQueueFromIntent(castDestination: CastDestination): List<OcsCastContent> {
        logger.d(LOG_TAG, "_CAST_ buildOcsCastQueue::castDestination = $castDestination")
        return getOcsPlaylistAndConvertToCastQueue(castDestination)
    }

    /**
     * The playlist from the singleton takes priority, and createPlaylistUseCase runs only when it
     * is null. Each async is awaited at once, so the calls run one after another on the io
     * dispatcher while the caller is suspended.
     */
    private suspend fun getOcsPlaylistAndConvertToCastQueue(castDestination: CastDestination): List<OcsCastContent> {
        // builds the OcsPlaylist from a playParameter, then converts it to Cast queue
        val ocsPlaylist = playerParameterSingleton.ocsPlaylist ?: ioScope.async {
            fetchOcsPlaylist(castDestination)
        }.await()
        return ioScope.async {
            convertToCastQueueUseCase.execute(ocsPlaylist)
        }.await()
    }

    /**
     * Passes platforms, a fixed version string and the destination. The same string is passed to
     * getConfigForPlayerUseCase further down.
     */
    private suspend fun fetchOcsPlaylist(
        castDestination: CastDestination,
    ) =
        createPlaylistUseCase.execute(platforms, "2.4.6", castDestination)

    // region build individual OcsCastCustomData with Play API
    private data class PlayApiResult(val isRequestIgnored : Boolean, val ocsCastCustomData: OcsCastCustomData?)

    /**
     * Returns a PlayApiResult in one of three ways. An empty queue, a Play API error or a failed
     * custom data build each dispatch a prepare error, stop ocsCast and return null data. An
     * ignored request returns true with null data. Success returns false with the built data.
     */
    private suspend fun buildCastCustomDataWithPlayApi(
        abstractActivity: AbstractActivity,
        ocsCastQueue: List<OcsCastContent>
    ) : PlayApiResult {

        logger.d(LOG_TAG, "_CAST_ buildCastCustomDataWithPlayApi::ocsCastQueue size = ${ocsCastQueue.size}")

        // we must have a ocs queue even with a single content
        if (ocsCastQueue.isEmpty()) {
            // Switches to Dispatchers.Main so that listeners and ocsCast.stop run on the main
            // thread, whichever dispatcher the caller is on.
            withContext(Dispatchers.Main) {
                dispatchCastPrepareErrorToListeners(null)
                ocsCast.stop()
            }
            return PlayApiResult(isRequestIgnored = false, ocsCastCustomData = null )
        }

        // The player config is fetched on ioScope before any device data is read, and it is passed
        // to the Play API request below.
        val userConfig = ioScope.async { getConfigForPlayerUseCase.execute(abstractActivity, "2.4.6", platforms) }.await()
        /**
         * Only the first queue entry goes to the Play API (its cid). The whole queue is
         * passed on later to buildCastCustomDataUseCase.
         */
        val ocsCastContentQueued = ocsCastQueue[0]
        logger.d(LOG_TAG, "_CAST_ buildCastCustomDataWithPlayApi::first queued item is: ${ocsCastContentQueued.title}, ${ocsCastContentQueued.subTitle}")
        // Logs the nested queue held by the first entry, not the top-level list.
        ocsCastQueue[0].queue.forEachIndexed { index, castContentQueued ->
            logger.d(LOG_TAG, "_CAST_ buildCastCustomDataWithPlayApi::ocsCastQueue at index: $index castContentQueued = ${castContentQueued.title}|${castContentQueued.subTitle}")
        }

        // Each device value is awaited before the next one is requested, so the four reads run one
        // at a time on the main dispatcher. The last two values go only to
        // buildCastCustomDataUseCase, not to the Play API.
        val customDeviceId = mainScope.async { ocsCast.getCastDeviceIdAsUuid() }.await()
        val romId = mainScope.async { ocsCast.getCastDeviceRomId() }.await()
        val deviceModel = mainScope.async { ocsCast.getCastDeviceModelName() }.await()
        val deviceVersion = mainScope.async { ocsCast.getCastDeviceVersion() }.await()

        /**
         * The activity serves as both the UI holder and the context.
         */
        val playApiRequest = ioScope.async {
            // Each request gets a fresh error listener, built from the activity's uiLiveDataHolder
            // and both scopes. The activity is also passed as the context.
            injectApiPlayCastUseCase.execute(
                ocsCastContentToInject = ocsCastContentQueued,
                config = userConfig,
                castErrorListener = createOcsCastErrorListenerUseCase.execute(
                    abstractActivity.uiLiveDataHolder,
                    platforms,
                    ioScope,
                    mainScope
                ),
                deviceIdAsUuid = customDeviceId,
                castDeviceRomid = romId,
                context = abstractActivity
            )
        }.await()

        // An ignored request returns early without dispatching an error or stopping ocsCast. The
        // receiver's current session is left as it is.
        if (playApiRequest.isRequestIgnored) {
            return PlayApiResult(isRequestIgnored = true, ocsCastCustomData = null)
        }

        // A null ocsCastContent on a request that was not ignored is treated as a Play API error.
        val ocsCastContentResult = playApiRequest.ocsCastContent
        if (ocsCastContentResult == null) {
            logger.e(
                LOG_TAG,
                "_CAST_ buildCastCustomDataWithPlayApi::there was a Play API error, dispatch onCastPrepareError and calling ocsCast.stop"
            )
            withContext(Dispatchers.Main) {
                dispatchCastPrepareErrorToListeners(null)
                ocsCast.stop()
            }
            return PlayApiResult(isRequestIgnored = false, ocsCastCustomData = null)
        } else {

            // Called through the use case's invoke operator on ioScope. It combines the whole
            // queue with the single Play API result and the device fields, and returns an Output.
            val result = ioScope.async {
                buildCastCustomDataUseCase(
                    ocsCastQueue = ocsCastQueue,
                    videoCastContent = ocsCastContentResult,
                    customDeviceId = customDeviceId,
                    romId = romId,
                    deviceModel = deviceModel,
                    deviceVersion = deviceVersion
                )
            }.await()
            // Only Success yields custom data. An Error is logged and handled like a Play API
            // error: a prepare error is dispatched and ocsCast is stopped.
            return when (result) {
                is Output.Success -> PlayApiResult(isRequestIgnored = false, ocsCastCustomData = result.result)
                is Output.Error -> {
                    logger.e(
                        LOG_TAG,
                        "_CAST_ buildCastCustomDataWithPlayApi::buildCastCustomData failed: $result"
                    )
                    withContext(Dispatchers.Main) {
                        dispatchCastPrepareErrorToListeners(null)
                        ocsCast.stop()
                    }
                    PlayApiResult(isRequestIgnored = false, ocsCastCustomData = null)
                }
            }
        }
    }

    /**
     * Uses the queue carried by the content currently on the receiver, not the playlist. The Play
     * API is therefore asked about that queue's first entry.
     */
    fun skipToNextContent(abstractActivity: AbstractActivity) {
        val currentCastContent = ocsCast.getCurrentCastContent()
        logger.d(LOG_TAG, "_CAST_ skipToNextContent::currentCastContent = ${currentCastContent?.title} | ${currentCastContent?.subTitle}")
        val ocsCastQueue = currentCastContent?.queue
        // A null current content and an empty queue both end here. Nothing is dispatched to
        // listeners and nothing is tracked.
        if (ocsCastQueue.isNullOrEmpty()) {
            logger.e(LOG_TAG, "_CAST_ skipToNextContent:: recovered a null or empty queue -> ABORT")
            return
        }
        ocsCastQueue[0].queue.forEachIndexed { index, castContentQueued ->
            logger.d(LOG_TAG, "_CAST_ skipToNextContent::ocsCastQueue at index: $index castContentQueued = ${castContentQueued.title}|${castContentQueued.subTitle}")
        }
        mainScope.launch {
            val (isRequestIgnored, ocsCastCustomData) = buildCastCustomDataWithPlayApi(
                abstractActivity,
                ocsCastQueue
            )
            if (isRequestIgnored) {
                return@launch
            }
            if (ocsCastCustomData == null) return@launch
            // isNextContent is true here, unlike every launchCast call. The launched load is not
            // awaited, so the dispatch and the tracking below run before it finishes.
            ioScope.launch {
                ocsCast.loadCast(
                    applicationContext = abstractActivity.applicationContext,
                    isLive = false,
                    isAutoPlay = true,
                    isNextContent = true,
                    ocsCastCustomData = ocsCastCustomData,
                )
            }
            // Listeners get false here, while launchCast passes true; a next-episode event is
            // tracked.
            dispatchCastLaunchedToListeners(false)
            // Runs inside the mainScope coroutine, so trackEvent is called there. The heartbeat
            // calls it from ioScope instead.
            trackPlayerEvent(EventAction.NEXT_EPISODE.value, TrackingConstants.EventLabel.NEXT_EPISODE.value)
        }
    }
    // endregion

    // region cast delegate: forwards to OcsCast
    fun getPlaybackLocation(): PlaybackLocation = ocsCast.getPlaybackLocation()
    fun getTrackingCastTypeValue(): String = ocsCast.trackingCastTypeValue
    fun hasAnyMediaSession() = ocsCast.hasAnyMediaSession
    fun hasGoogleSession() = ocsCast.hasGoogleSession
    fun hasOrangeSession() = ocsCast.hasOrangeSession
    fun isLive(): Boolean = ocsCast.isLive

    /**
     * These methods forward straight to ocsCast and do not dispatch anything to listeners or touch
     * the handler runnables.
     */
    fun dispatchPlaybackState() = ocsCast.dispatchPlaybackState()
    fun getCastLanguageManager() = ocsCast.getCastLanguageManager()

    fun getCurrentCastContent(): OcsCastContent? = ocsCast.getCurrentCastContent()
    fun getCurrentCastContentDurationInMs(): Long = ocsCast.getCurrentCastContentDurationInMs()
    fun getCurrentCastContentPositionInMs(): Long = ocsCast.getCurrentCastContentPositionInMs()

    fun getVolumeAsPercent(): Int = ocsCast.volumeAsPercent

    /**
     * Transport controls pass their arguments unchanged. seekTo takes milliseconds and setVolume
     * takes a percent, matching the getters above.
     */
    fun pause() = ocsCast.pause()
    fun resume() = ocsCast.resume()
    fun seekTo(positionInMs: Long) = ocsCast.seekTo(positionInMs)
    fun setVolume(valueAsPercent: Int) = ocsCast.setVolume(valueAsPercent)
    fun stop() = ocsCast.stop()
    // endregion
    //endregion

    // region CastManager listener
    fun addOcsCastManagerListener(ocsCastListener: OcsCastManagerListener) {
        // contains compares with equals, so a listener equal to one already registered is only
        // logged. Each registered listener gets every event once.
        if (!castManagerListeners.contains(ocsCastListener)) {
            castManagerListeners.add(ocsCastListener)
        } else {
            logger.d(LOG_TAG, "_CAST_ addCastManagerStateListener::listener already registered -> doing nothing")
        }
    }

    /**
     * Removes the first equal entry. It does nothing when the listener was never added.
     */
    fun removeOcsCastManagerTempListener(ocsCastListener: OcsCastManagerListener) {
        castManagerListeners.remove(ocsCastListener)
    }

    /**
     * A null route is logged but not dispatched, so listeners always receive a non-null RouteInfo.
     */
    internal fun dispatchCastRouteAddedToListeners(route: MediaRouter.RouteInfo?) {
        logger.d(LOG_TAG, "_CAST_ dispatchCastRouteAdded:: $route")
        route?.let { r ->
            castManagerListeners.forEach { it.onCastRouteAdded(r) }
        }
    }

    internal fun dispatchCastStateToListeners(newState: Int) {
        logger.d(LOG_TAG, "_CAST_ dispatchCastState:: $newState")
        // An IllegalStateException thrown by a listener ends the loop and is logged instead of
        // propagating. Listeners after that one miss this state change.
        try {
            castManagerListeners.forEach { it.onCastStateChanged(newState) }
        } catch (ise: IllegalStateException) {
            logger.e(
                LOG_TAG,
                "dispatchCastStateToListeners encountered an exception: " +
                    "App must be in background... $ise"
            )
        }
    }

    internal fun dispatchPlaybackStateToListeners(playbackState: PlaybackState) {
        logger.d(LOG_TAG, "_CAST_ dispatchPlaybackStateToListeners:: $playbackState")
        castManagerListeners.forEach {
            it.onPlayBackStateChanged(playbackState)
        }
    }

    internal fun dispatchPlayBackLocationToListeners(playbackLocation: PlaybackLocation) {
        logger.d(LOG_TAG, "_CAST_ dispatchPlayBackLocationToListeners:: $playbackLocation")
        castManagerListeners.forEach { it.onPlayBackLocationChanged(playbackLocation) }
    }

    internal fun dispatchVolumeChangedToListeners() {
        // getVolumeAsPercent is evaluated once per listener, so each listener reads
        // ocsCast.volumeAsPercent at its own turn.
        castManagerListeners.forEach { it.onVolumeChanged(getVolumeAsPercent()) }
    }

    /**
     * Unlike the state dispatchers, this one is not wrapped in a try. An exception from any
     * listener propagates to the caller.
     */
    internal fun dispatchErrorToListeners(errorMessage: String?) {
        logger.d(
            LOG_TAG,
            "_CAST_ dispatchErrorToListeners:: $errorMessage"
        )
        // A null message reaches onError as an empty string, as in
        // dispatchCastPrepareErrorToListeners.
        castManagerListeners.forEach { it.onError(errorMessage ?: "") }
    }

    /**
     * Only launchCast (true) and skipToNextContent (false) call this.
     */
    private fun dispatchCastLaunchedToListeners(redirectToFullScreen: Boolean) {
        logger.d(
            LOG_TAG,
            "_CAST_ dispatchCastLaunchedToListeners:: redirectToFullScreen: $redirectToFullScreen"
        )
        castManagerListeners.forEach {
            it.onCastLaunched(redirectToFullScreen)
        }
    }

    /**
     * Every call in this class passes null, so listeners receive an empty string as the message.
     */
    private fun dispatchCastPrepareErrorToListeners(errorMessage: String?) {
        logger.d(
            LOG_TAG,
            "_CAST_ dispatchCastPrepareErrorToListeners:: errorMessage: $errorMessage"
        )
        castManagerListeners.forEach {
            it.onCastPrepareError(errorMessage ?: "")
        }
    }
    // endregion

    // region tracking runnable
    internal fun startTrackingHeartBeatJob() {
        // Stopping first leaves at most one pending heartbeat from this manager. The first run
        // comes 600000 ms, ten minutes, after the start.
        stopTrackingHeartBeatJob()
        trackingHeartBeatRunnable = TrackingHeartBeatRunnable().also {
            handler.postDelayed(it, 600000L)
        }
    }

    internal fun stopTrackingHeartBeatJob() {
        // Removes any pending post of the stored runnable. The field stays set until the next
        // start replaces it.
        trackingHeartBeatRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    /**
     * Track player event
     */
    internal suspend fun trackPlayerEvent(actionEvent: String, labelEvent: String) {
        // The event and the category are fixed to the player values. Only the action and the label
        // vary with each call.
        val trackingBundle = TrackingBundle().apply {
            putString(EVENT.value, Events.PLAYER.value)
            putString(EVENT_CATEGORY.value, EventCategory.PLAYER.value)
            putString(EVENT_ACTION.value, actionEvent)
            putString(EVENT_LABEL.value, labelEvent)
        }
        trackingManager.trackEvent(trackingBundle)
        logger.d(
            LOG_TAG,
            "trackPlayerEvent :: action=$actionEvent, label=$labelEvent"
        )
    }

    /**
     * Runs on the handler's thread. Each run launches the tracking on ioScope and reposts itself
     * at once, whatever the content. Started at t, it fires at t+10min, t+20min and so on, until
     * it is stopped.
     */
    private inner class TrackingHeartBeatRunnable : Runnable {
        override fun run() {
            ioScope.launch {
                val content = ocsCast.getCurrentCastContent()
                // Live content, a missing content and a null title are all skipped. A tracked
                // event uses PLAYING as the action and the title as the label.
                if (content != null && !content.isLive) {
                    content.title?.let { trackPlayerEvent(EventAction.PLAYING.value, it) }
                }
            }

            handler.postDelayed(this, 600000L)
            logger.d(LOG_TAG, "_CAST_ HeartBeat")
        }
    }
    // endregion

    // region bookmark
    internal fun startBookmarkJob() {
        // The first save is posted with no delay. After that, BookmarkRunnable reposts every
        // 300000 ms.
        stopBookmarkJob()
        bookmarkRunnable = BookmarkRunnable().also {
            handler.post(it)
        }
    }

    /**
     * Computes the percent watched and saves it for non-live content. A duration of 3600000 ms at
     * position 900000 ms gives (900000 / 3600000) * 100 = 25f. A zero duration gives 0, and
     * nothing is saved.
     */
    private suspend fun savePositionInLocale() {
        logger.d(LOG_TAG, "_CAST_ savePositionInLocale")

        // Each ocsCast getter is read through mainScope and awaited, so the three reads happen one
        // at a time on the main dispatcher even though the caller runs on ioScope.
        val currentContent = mainScope.async { getCurrentCastContent() }.await()
        val durationCastInMs = mainScope.async { getCurrentCastContentDurationInMs() }.await()
        val castDurationLong = durationCastInMs.toLong()

        val positionCastInMs = mainScope.async { getCurrentCastContentPositionInMs() }.await()
        val currentPosLong = positionCastInMs.toLong()
        val percent =
            if (castDurationLong == 0L) 0f else (currentPosLong.toFloat() / castDurationLong) * 100

        // A null content fails the `== false` check just like live content. A percent of 0, at
        // position zero or with an unknown duration, is never saved.
        if (currentContent?.isLive == false && percent > 0) {
            currentContent.whatsOnId?.let {
                logger.d(
                    LOG_TAG,
                    "savePositionInLocale :: contentId=$it, percent=$percent"
                )
                // Content without a whatsOnId is skipped. The id, the percent and the flag true
                // are passed to the use case as they are.
                savePlayerBookmarkUseCase.execute(it, percent, true)
            }
        }
    }

    internal fun stopBookmarkJob() {
        bookmarkRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    private inner class BookmarkRunnable : Runnable {
        override fun run() {
            ioScope.launch {
                // Saves position every 5 minutes.
                savePositionInLocale()
            }
            // Reposts right after launching the save, without waiting for it to finish, so the
            // timing does not depend on how long a save takes.
            handler.postDelayed(this, 300000)
        }
    }
    // endregion
}

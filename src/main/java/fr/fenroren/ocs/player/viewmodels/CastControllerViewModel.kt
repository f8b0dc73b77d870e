/*
 * Keeps a Cast remote-control screen in sync with a cast session and sends the user's commands
 * back to it. A listener registered on ocsCastManager turns cast state, playback, volume, error
 * and launch callbacks into LiveData updates on the main scope. While playback is PLAYING, a
 * self-rescheduling job polls the position so the UI can show it as a percent and as elapsed time.
 * Seek gestures set a pending target that a 500 ms debounced job sends as a single seekTo. It also
 * restores and saves the preferred audio and text languages through the profile use cases.
 */
package fr.fenroren.ocs.player.viewmodels

import android.text.format.DateUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.cast.framework.CastState

import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetTextLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.SetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.SetTextLanguageUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.player.cast.CastLanguageManager
import fr.fenroren.ocs.player.cast.CastManager
import fr.fenroren.ocs.player.cast.OcsCastManagerListener
import fr.fenroren.ocs.player.cast.PlaybackLocation
import fr.fenroren.ocs.player.cast.PlaybackState
import fr.fenroren.ocs.player.cast.models.OcsCastContent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Two CastManager instances are injected: skipToNextContent goes through castManager, and every
 * other call in this class goes through ocsCastManager.
 */
class CastControllerViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val logger: Logger,
    trackingManagerUtils: TrackingManagerUtils,
    private val ocsCastManager: CastManager,
    private val castManager: CastManager,
    private val getAudioLanguageUseCase: GetAudioLanguageUseCase,
    private val getTextLanguageUseCase: GetTextLanguageUseCase,
    private val setAudioLanguageUseCase: SetAudioLanguageUseCase,
    private val setTextLanguageUseCase: SetTextLanguageUseCase
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    private val LOG_TAG = CastControllerViewModel::class.java.name

    /**
     * A 40 ms interval means the position display refreshes about 25 times per second while the
     * content is playing.
     */
    private val POSITION_DISPLAY_UPDATE_INTERVAL_MS = 40L
    private var updatePositionJob: Job? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so the updater can be
     * restarted after a stop; only onCleared cancels the scope itself.
     */
    private val updatePositionScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * True between seekPercentPreview and seekPercentExecute. While set, updatePosition skips its
     * refresh so the dragged position shown is not overwritten by the live one.
     */
    private var isManuallySeeking = false

    /**
     * -1 means no seek is waiting. Any other value is the target that the debounced job in
     * delaySeekTo will send, and seekAmountInS adds further steps to it.
     */
    private var pendingSeekPositionInMs: Long = -1
    /**
     * Seek requests that arrive within this window of each other are merged into one seekTo with
     * the last target.
     */
    private val DELAY_SEEK_FOR_ACCUMULATION_MS = 500L
    private var executeSeekJob: Job? = null
    private val executeSeekScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    private val _castConnectionStateLiveData = MutableLiveData<Int>()
    val castConnectionStateLiveData: LiveData<Int> get() = _castConnectionStateLiveData

    private val _castContentLiveData = MutableLiveData<OcsCastContent?>()
    val castContentLiveData: LiveData<OcsCastContent?> get() = _castContentLiveData

    private val _castErrorLiveData = MutableLiveData<String>()
    val castErrorLiveData: LiveData<String> get() = _castErrorLiveData

    private val _castHasNextContentLiveData = MutableLiveData<Boolean>()
    val castHasNextContentLiveData: LiveData<Boolean> get() = _castHasNextContentLiveData

    private val _ocsCastPlaybackStateLiveData = MutableLiveData<PlaybackState>()
    val ocsCastPlaybackStateLiveData: LiveData<PlaybackState> get() =
        _ocsCastPlaybackStateLiveData

    private val _castPositionAsPercentLiveData = MutableLiveData<Int>()
    val castPositionAsPercentLiveData: LiveData<Int> get() = _castPositionAsPercentLiveData

    private val _castPositionAsStringLiveData = MutableLiveData<String>()
    val castPositionAsStringLiveData: LiveData<String> get() = _castPositionAsStringLiveData

    private val _castVolumeAsPercentLiveData = MutableLiveData<Int>()
    val castVolumeAsPercentLiveData: LiveData<Int> get() = _castVolumeAsPercentLiveData

    private val _castLaunched = MutableLiveData<Boolean>()
    val castLaunched: LiveData<Boolean> get() = _castLaunched

    /**
     * Cached so that init registers the same listener instance that onCleared later removes.
     */
    private var ocsCastManagerListener: OcsCastManagerListener? = null

    /**
     * Must run before the LiveData carry anything. The listener is registered first so that
     * callbacks fired by the two dispatch calls below are not lost. Volume and hasNext get
     * explicit starting values, because the listener only posts volume when it changes.
     */
    fun init() {
        logger.d(LOG_TAG, "_CAST_ init")

        ocsCastManager.addOcsCastManagerListener(getOcsCastManagerListener())

        mainScope.launch {
            // Ensure we receive initial values
            _castVolumeAsPercentLiveData.value = ocsCastManager.getVolumeAsPercent()
            _castHasNextContentLiveData.value = false

            getAndDispatchCurrentContentFromRunningCastSession()
            getAndDispatchCurrentPlaybackState()
        }
    }

    /**
     * Builds the listener lazily on the first call and returns the same instance on every later
     * call. Each callback moves its LiveData write onto mainScope, because LiveData.value may only
     * be set on the main thread.
     */
    private fun getOcsCastManagerListener(): OcsCastManagerListener {
        if (ocsCastManagerListener == null) {
            ocsCastManagerListener = object : OcsCastManagerListener {
                override fun onCastStateChanged(newState: Int) {
                    logger.d(LOG_TAG, "_CAST_ CastManagerListener::onCastStateChanged->" + newState)
                    mainScope.launch {
                        _castConnectionStateLiveData.value = newState
                        // Losing the device connection stops position polling, since there is no
                        // longer a session to read positions from.
                        when (newState) {
                            CastState.NO_DEVICES_AVAILABLE, CastState.NOT_CONNECTED -> stopPositionUpdater()
                            else -> {}
                        }
                    }
                }

                override fun onPlayBackLocationChanged(location: PlaybackLocation) {
                    logger.d(
                        LOG_TAG,
                        "_CAST_ CastManagerListener::onPlayBackLocationChanged->" + location
                    )
                    // Only the switch back to LOCAL matters here. stopPositionUpdater just cancels
                    // a job, so this callback does not need to hop to mainScope.
                    when (location) {
                        PlaybackLocation.LOCAL -> stopPositionUpdater()
                        else -> {}
                    }
                }

                override fun onPlayBackStateChanged(playbackState: PlaybackState) {
                    logger.d(
                        LOG_TAG,
                        "_CAST_ CastManagerListener::onPlayBackStateChanged->" + playbackState
                    )
                    mainScope.launch {
                        _ocsCastPlaybackStateLiveData.value = playbackState
                        // PLAYING refreshes the content and starts polling. ENDED only stops
                        // polling. STOPPING and STOPPED clear the content and the next flag. Any
                        // other state takes one snapshot of content and position, then stops
                        // polling.
                        when (playbackState) {
                            PlaybackState.PLAYING -> {
                                getAndDispatchCurrentContentFromRunningCastSession()
                                startPositionUpdater()
                            }

                            PlaybackState.ENDED -> stopPositionUpdater()
                            PlaybackState.STOPPING, PlaybackState.STOPPED -> {
                                _castContentLiveData.value = null
                                _castHasNextContentLiveData.value = false
                                stopPositionUpdater()
                            }

                            else -> {
                                getAndDispatchCurrentContentFromRunningCastSession()
                                updatePosition()
                                stopPositionUpdater()
                            }
                        }
                    }
                }

                override fun onVolumeChanged(currentValueAsPercent: Int) {
                    mainScope.launch { _castVolumeAsPercentLiveData.value = currentValueAsPercent }
                }

                override fun onError(errorMessage: String) {
                    logger.e(
                        LOG_TAG,
                        "_CAST_ CastManagerListener::onError:: $errorMessage (supposed to only end up in Toasts)"
                    )
                    mainScope.launch { _castErrorLiveData.value = errorMessage }
                }

                override fun onCastPrepareError(errorMessage: String) {
                    logger.e(
                        LOG_TAG,
                        "_CAST_ CastManagerListener::onCastPrepareError:: $errorMessage (supposed to only end up in Toasts)"
                    )
                    mainScope.launch { _castErrorLiveData.value = errorMessage }
                }

                // Each launch posts true; the redirectToFullScreen argument does not affect what
                // is posted.
                override fun onCastLaunched(redirectToFullScreen: Boolean) {
                    mainScope.launch { _castLaunched.value = true }
                }
            }
        }
        return ocsCastManagerListener!!
    }

    /**
     * Nothing is returned here; the state is only asked for, so the screen learns it through
     * whatever listener callbacks the manager sends.
     */
    private fun getAndDispatchCurrentPlaybackState() {
        logger.d(LOG_TAG, "_CAST_ getAndDispatchCurrentPlaybackState")
        ocsCastManager.dispatchPlaybackState()
    }

    /**
     * Content is published only when the manager reports a media session and returns non-null
     * content. In that case, hasNext is true exactly when the content's queue is not empty.
     * Otherwise the content is cleared, hasNext is set to false and polling stops, so the screen
     * never shows stale content.
     */
    internal fun getAndDispatchCurrentContentFromRunningCastSession() {
        logger.d(LOG_TAG, "_CAST_ getAndDispatchCurrentContentFromRunningCastSession")
        mainScope.launch {
            val currentCastContent = ocsCastManager.getCurrentCastContent()
            logger.d(
                LOG_TAG,
                "_CAST_ getAndDispatchCurrentContentFromRunningCastSession::currentCastContent = $currentCastContent"
            )
            if (ocsCastManager.hasAnyMediaSession() && currentCastContent != null) {
                _castContentLiveData.value = currentCastContent
                logger.d(
                    LOG_TAG,
                    "_CAST_ getAndDispatchCurrentContentFromRunningCastSession::currentCastContent.queue size = " + currentCastContent.queue.size
                )
                _castHasNextContentLiveData.value = !currentCastContent.queue.isEmpty()
            } else {
                _castContentLiveData.value = null
                _castHasNextContentLiveData.value = false
                stopPositionUpdater()
                logger.e(
                    LOG_TAG,
                    "_CAST_ getAndDispatchCurrentContentFromRunningCastSession::recovery failed"
                )
            }
        }
    }

    /**
     * Cancelling executeSeekScope drops any seek still waiting out its 500 ms delay. Cancelling
     * updatePositionScope ends polling.
     */
    override fun onCleared() {
        super.onCleared()
        updatePositionScope.cancel()
        executeSeekScope.cancel()
        ocsCastManagerListener?.let {
            ocsCastManager.removeOcsCastManagerTempListener(it)
        }
    }

    // Cast Position Display Updater
    internal fun startPositionUpdater() {
        // Cancelling the previous job first keeps at most one polling loop alive, even when
        // PLAYING arrives several times. The method then refreshes the position at once and
        // schedules itself again after the interval, back on Main, so the loop runs until
        // stopPositionUpdater or a scope cancel interrupts the delay.
        updatePositionJob?.cancel()
        updatePosition()
        updatePositionJob = updatePositionScope.launch {
            delay(POSITION_DISPLAY_UPDATE_INTERVAL_MS)
            withContext(Dispatchers.Main) { startPositionUpdater() }
        }
    }

    /**
     * Only the job is cancelled. The scope stays usable, so a later startPositionUpdater can begin
     * a new loop.
     */
    internal fun stopPositionUpdater() {
        updatePositionJob?.cancel()
    }

    /**
     * Skipped entirely while the user drags, so the dragged value stays visible. The percent is
     * computed in Long before the division and then truncated. For example, 30,000 ms of 120,000
     * ms gives 100*30000/120000 = 25. A duration of 0 or less gives 0 rather than dividing by
     * zero.
     */
    internal fun updatePosition() {
        logger.d(LOG_TAG, "_CAST_ updatePositionDisplay")
        mainScope.launch {
            if (!isManuallySeeking) {
                val currentCastContentPositionInMs =
                    ocsCastManager.getCurrentCastContentPositionInMs()
                val currentCastContentDurationInMs =
                    ocsCastManager.getCurrentCastContentDurationInMs()
                updatePositionAsString(currentCastContentPositionInMs)
                val positionAsPercent =
                    if (currentCastContentDurationInMs > 0) (100 * currentCastContentPositionInMs / currentCastContentDurationInMs).toInt() else 0
                _castPositionAsPercentLiveData.value = positionAsPercent
            }
        }
    }

    /**
     * formatElapsedTime expects seconds, so the milliseconds are divided by 1000 first. For
     * example, 75,500 ms becomes 75 s and displays as "01:15".
     */
    private fun updatePositionAsString(positionMs: Long) {
        mainScope.launch {
            _castPositionAsStringLiveData.value =
                DateUtils.formatElapsedTime(positionMs / 1000)
        }
    }

    fun stopStreaming() {
        ocsCastManager.stop()
    }

    fun resume() {
        ocsCastManager.resume()
    }

    fun pause() {
        ocsCastManager.pause()
    }

    fun setVolume(valueAsPercent: Int) {
        ocsCastManager.setVolume(valueAsPercent)
    }

    fun skipToNextContent(abstractActivity: AbstractActivity) {
        castManager.skipToNextContent(abstractActivity)
    }

    /**
     * Repeated taps build on the pending target rather than on the live position, which may not
     * have moved yet. For example, with the live position at 60,000 ms, two calls with amount 10
     * inside 500 ms give targets of 70,000 ms and then 80,000 ms, and a single seekTo(80000)
     * follows.
     */
    fun seekAmountInS(amount: Int) {
        logger.d(LOG_TAG, "_CAST_ seekAmountInS::amount = $amount")
        val targetPositionInMs =
            (if (pendingSeekPositionInMs == -1L) ocsCastManager.getCurrentCastContentPositionInMs() else pendingSeekPositionInMs) + amount * 1000
        pendingSeekPositionInMs = targetPositionInMs
        updatePositionAsString(targetPositionInMs)
        delaySeekTo()
    }

    /**
     * Sets isManuallySeeking before the label update so that polling stops overwriting the
     * preview. Only the text label follows the drag; the percent LiveData is left as the slider
     * reports it.
     */
    fun seekPercentPreview(positionInPercent: Int) {
        logger.d(LOG_TAG, "_CAST_ seekPercentPreview::positionInPercent = $positionInPercent")
        val positionMs = convertPositionPercentToPositionMs(positionInPercent)
        isManuallySeeking = true
        updatePositionAsString(positionMs)
    }

    /**
     * The percent is divided as a Float so that values under 100 do not truncate to zero. For
     * example, 25 percent of 200,000 ms gives 0.25 * 200000 = 50,000 ms. An unknown duration (0 or
     * less) maps to 0.
     */
    private fun convertPositionPercentToPositionMs(positionInPercent: Int): Long {
        val totalDurationMs = ocsCastManager.getCurrentCastContentDurationInMs()
        return if (totalDurationMs > 0) (positionInPercent / 100f * totalDurationMs).toLong() else 0L
    }

    /**
     * Clearing the flag lets polling resume. The target then goes through the same debounce as the
     * step seeks, so a release right after a step seek replaces that step's target.
     */
    fun seekPercentExecute(positionInPercent: Int) {
        logger.d(LOG_TAG, "_CAST_ seekPercent::positionInPercent = $positionInPercent")
        isManuallySeeking = false
        val positionMs = convertPositionPercentToPositionMs(positionInPercent)
        pendingSeekPositionInMs = positionMs
        updatePositionAsString(positionMs)
        delaySeekTo()
    }

    /**
     * Each call cancels the previous timer. pendingSeekPositionInMs is read only when the timer
     * fires on Main, so the latest target wins. It is then reset to -1, so the next step seek
     * starts again from the live position.
     */
    private fun delaySeekTo() {
        executeSeekJob?.cancel()
        executeSeekJob = executeSeekScope.launch {
            delay(DELAY_SEEK_FOR_ACCUMULATION_MS)
            withContext(Dispatchers.Main) {
                ocsCastManager.seekTo(pendingSeekPositionInMs)
                pendingSeekPositionInMs = -1
            }
        }
    }

    /**
     * The saved codes are read one after another on ioScope, and the receiver is touched only on
     * mainScope. A track is selected only when it differs from the current one and appears in the
     * receiver's list.
     */
    fun loadPreferredCastLanguages(castLanguageManager: CastLanguageManager) {
        mainScope.launch {
            val savedAudioTrack = ioScope.async {
                Track.fromCode(getAudioLanguageUseCase.execute())
            }.await()

            val savedTextTrack = ioScope.async {
                Track.fromCode(getTextLanguageUseCase.execute())
            }.await()

            // For audio, QAA and ENG fall back to each other when the saved one is not offered.
            // Any other saved track has no fallback, and when no match is found the receiver's
            // current choice stays as it is.
            when (savedAudioTrack) {
                Track.QAA -> {
                    if (castLanguageManager.getCurrentAudioTrack() != savedAudioTrack) {
                        if (castLanguageManager.getAudioTracks().contains(savedAudioTrack)) {
                            castLanguageManager.selectAudioTrack(savedAudioTrack)
                        } else if (castLanguageManager.getAudioTracks().contains(Track.ENG)) {
                            castLanguageManager.selectAudioTrack(Track.ENG) // Fallback
                        } // If those are not available, let the receiver decide
                    }
                }

                Track.ENG -> {
                    if (castLanguageManager.getCurrentAudioTrack() != savedAudioTrack) {
                        if (castLanguageManager.getAudioTracks().contains(savedAudioTrack)) {
                            castLanguageManager.selectAudioTrack(savedAudioTrack)
                        } else if (castLanguageManager.getAudioTracks().contains(Track.QAA)) {
                            castLanguageManager.selectAudioTrack(Track.QAA) // Fallback
                        } // If those are not available, let the receiver decide
                    }
                }

                else -> {
                    if (castLanguageManager.getCurrentAudioTrack() != savedAudioTrack) {
                        if (castLanguageManager.getAudioTracks().contains(savedAudioTrack)) {
                            castLanguageManager.selectAudioTrack(savedAudioTrack)
                        }
                    }
                }
            }

            // Subtitles have no fallback: a saved text track missing from the receiver leaves the
            // current text track unchanged.
            if (castLanguageManager.getCurrentTextTrack() != savedTextTrack) {
                if (castLanguageManager.getTextTracks().contains(savedTextTrack)) {
                    castLanguageManager.selectTextTrack(savedTextTrack)
                }
            }
        }
    }

    /**
     * Stores the track's three-letter code off the main thread. The platforms value and the fixed
     * string are passed through to the use case as they stand.
     */
    fun saveNewAudioLanguage(newAudioTrack: Track) {
        ioScope.launch {
            setAudioLanguageUseCase.execute(
                platforms, "1.0.5", newAudioTrack.code3Letters
            )
        }
    }

    fun saveNewTextLanguage(newTextTrack: Track) {
        ioScope.launch {
            setTextLanguageUseCase.execute(newTextTrack.code3Letters)
        }
    }

    /**
     * The page name is built by inserting contentId into the cast player page pattern, and is then
     * sent as one screen-view event.
     */
    fun trackCastScreenView(contentId: String) {
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(
            TrackingConstants.TrackingVarName.PAGE.value,
            java.lang.String.format(TrackingConstants.PageName.PLAYER_CAST_PATTERN.value, contentId)
        )
        sendScreenTracking(trackingBundle)
    }
}

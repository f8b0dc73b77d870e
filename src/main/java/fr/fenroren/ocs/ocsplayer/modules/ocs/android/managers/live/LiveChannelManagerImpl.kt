/*
 * Runs two main-thread timers for live playback. The inactivity timer fires after the host's limit
 * and passes the supervisor to the inactivity use case; each reset pushes that deadline back. The
 * update timer waits until the current program ends, then asks the session listener for live
 * content through a shared observable. On a new program it swaps content and restarts itself;
 * otherwise it retries after a fixed delay, up to a cap. Each start clears the shared observable
 * and retry counter first.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.live

import android.os.Handler
import android.os.Looper
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueChangeListener
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs.Companion.LOG_TAG
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.DetectLiveInactivityUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ReplaceLiveContentUseCase
import kotlin.math.max

class LiveChannelManagerImpl(
    private val detectLiveInactivityUseCase: DetectLiveInactivityUseCase,
    private val replaceLiveContentUseCase: ReplaceLiveContentUseCase,
) : LiveChannelManager {

    /**
     * Posts to the main looper, so both runnables run on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var inactivityRunnable: Runnable? = null

    private var updateChannelRunnable: Runnable? = null
    /**
     * Counts live content requests made since the last removeUpdateChannelTask call.
     */
    private var updateIndex = 0

    /**
     * Inactivity limit in seconds, kept so that resetCheckInactivityTask can repost with the same
     * delay.
     */
    private var checkInactivityDelay: Long = 0

    // Observable receiving the next live content
    private val observer: ValueObservable<LiveOcsPlayerContent?> =
        object : ValueObservable<LiveOcsPlayerContent?>() {
            override fun getInitialValue(): LiveOcsPlayerContent? = null
        }

    override fun startCheckInactivityTask(
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
    ) {
        removeCheckInactivityTask()
        checkInactivityDelay = ocsAppProvider.provideLiveMaxInactivitySeconds().toLong()
        // A limit of zero or less turns the inactivity check off.
        if (checkInactivityDelay > 0L)
        {
            Logger.d(LOG_TAG, "LiveChannelManagerImpl :: startCheckInactivityTask")
            inactivityRunnable = object : Runnable {
                override fun run() {
                    Logger.d(LOG_TAG, "LiveChannelManagerImpl :: call onLiveInactivityDetected")
                    detectLiveInactivityUseCase.execute(
                        ocsPlayerSupervisor
                    )
                }
            }
            // Converts seconds to milliseconds: a limit of 300 posts the check 300000 ms from now.
            handler.postDelayed(inactivityRunnable!!, checkInactivityDelay * 1000)
        }
    }


    /**
     * Restarts the countdown by removing the pending post and scheduling a fresh one. It does
     * nothing if no inactivity task was ever created.
     */
    override fun resetCheckInactivityTask() {
        if (inactivityRunnable != null) {
            Logger.d(LOG_TAG, "LiveChannelManagerImpl :: resetInactivityTask")
            handler.removeCallbacks(inactivityRunnable!!)
            if (checkInactivityDelay > 0) {
                handler.postDelayed(inactivityRunnable!!, checkInactivityDelay * 1000)
            }
        }
    }

    override fun removeCheckInactivityTask() {
        if (inactivityRunnable != null) {
            Logger.d(LOG_TAG, "LiveChannelManagerImpl :: removeInactivityTask")
            handler.removeCallbacks(inactivityRunnable!!)
        }
    }

    override fun startUpdateChannelTask(
        liveContent: LiveOcsPlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        ocsPlayerView: OcsPlayerView,
    ) {
        // Cancels any earlier update run and zeroes the retry counter, so each program starts with
        // a full retry budget.
        removeUpdateChannelTask()
        Logger.d(LOG_TAG, "LiveChannelManagerImpl :: startUpdateChannelTask")
        // The observable is shared, so listeners tied to a previous program are dropped before
        // this one is added.
        observer.clearListeners()
        observer.addListener(object : ValueChangeListener<LiveOcsPlayerContent?> {
            override fun onValueChanged(value: LiveOcsPlayerContent?) {
                Logger.d(LOG_TAG, "LiveChannelManagerImpl :: onValueChanged :: is null ${value==null}")
                // Only a non-null result with a different content id counts as a new program; it
                // is swapped in and the task restarts with that program's end time. A null result
                // or the same id instead reposts the runnable after
                // TIMER_LIVE_UPDATE_DELAY_MILLISECONDS to ask again.
                if (value != null && value.contentId != liveContent.contentId) {
                    replaceLiveContentUseCase.execute(
                        value,
                        appDataProvider,
                        ocsAppProvider,
                        ocsPlayerSupervisor,
                        ocsPlayerView
                    )
                    // keep the job alive with the new updated EndDateTime
                    startUpdateChannelTask(
                        value,
                        appDataProvider,
                        ocsAppProvider,
                        ocsPlayerSupervisor,
                        ocsPlayerView,
                    )
                }
                else {
                    // retry later
                    handler.postDelayed(
                        updateChannelRunnable!!,
                        ConstantsOcs.TIMER_LIVE_UPDATE_DELAY_MILLISECONDS
                    )
                }
            }
        })

        updateChannelRunnable = object : Runnable {
            override fun run() {
                val key = liveContent.liveKey
                // Requests stop once the counter reaches LIVE_UPDATE_MAX_RETRY or the content has
                // no live key. After that, nothing reposts the runnable until the task is started
                // again.
                if (updateIndex < ConstantsOcs.LIVE_UPDATE_MAX_RETRY && key != null) {
                    updateIndex++
                    Logger.d(LOG_TAG, "LiveChannelManagerImpl :: periodic task :: get live content")
                    // With no session listener set, no request goes out and no answer comes back,
                    // so the loop ends here even though the counter was incremented.
                    ocsPlayerSupervisor.sessionListener?.getLiveContent(key, observer)
                } else {
                    Logger.e(LOG_TAG, "LiveChannelManagerImpl :: periodic task :: max retry reached")
                }
            }
        }

        // wait for the end of the current program
        val nextUpdateAt = max(
            0L,
            // default delay to get the next live content is the end date time of the actual live program
            liveContent.endDateTime - System.currentTimeMillis()
        )

        // A program ending 90 s from now gives a delay of 90000 ms. A program that has already
        // ended gives a negative difference, which is clamped to 0, so the first request runs at
        // once.
        Logger.d(LOG_TAG, "LiveChannelManagerImpl :: startUpdateChannelTask :: delay=$nextUpdateAt")
        handler.postDelayed(updateChannelRunnable!!, nextUpdateAt)
    }

    override fun removeUpdateChannelTask() {
        Logger.d(LOG_TAG, "LiveChannelManagerImpl :: removeUpdateChannelTask")
        if (updateChannelRunnable != null) {
            handler.removeCallbacks(updateChannelRunnable!!)
        }
        observer.clearListeners()
        updateIndex = 0
    }
}

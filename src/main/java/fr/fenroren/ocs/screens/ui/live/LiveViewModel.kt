/*
 * Loads the live page contents and channel icons, keeps them current, and reports tracking events.
 * Each load fetches on ioScope and publishes through LiveData inside mainScope. After a successful
 * load it either schedules a periodic expiration check or a delayed full reload when a content
 * ends soon. Every load cancels the previous liveIoScope and creates a new one, so checks and
 * reloads scheduled by the earlier load stop. Tracking methods build bundles and hand them to the
 * base class senders.
 */
package fr.fenroren.ocs.screens.ui.live

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.CreateLiveRetryBundleUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchLivePageUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Channels
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventAction
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.screens.domain.GetLiveChannelsIconsHolderUseCase
import fr.fenroren.ocs.screens.models.LiveChannelsIconsHolder
import fr.fenroren.ocs.screens.ui.AbstractContentDetailViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sent with each live page request made by queryLiveApiAndInitLiveData.
 */
private const val APP_VERSION = "2.4.6"

class LiveViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    logger: Logger,
    private val fetchLivePageUseCase: FetchLivePageUseCase,
    private val getLiveChannelsIconsHolderUseCase: GetLiveChannelsIconsHolderUseCase,
    private val createLiveRetryBundleUseCase: CreateLiveRetryBundleUseCase,
    trackingManagerUtils: TrackingManagerUtils,
    airshipManager: AirshipManager
) : AbstractContentDetailViewModel(
    appDispatchers,
    platforms,
    logger,
    trackingManagerUtils,
    airshipManager
) {

    private val LOG_TAG = LiveViewModel::class.java.name
    /**
     * Period of the expiration check in milliseconds: 1000 * 60 * 10 = 600000, ten minutes.
     */
    private val CHECK_LIVE_CONTENT_EXPIRATION_DELAY: Long = 1000 * 60 * 10
    /**
     * Reload delay in milliseconds used when a content has already ended: 120000, two minutes.
     */
    private val LIVE_PAGE_CONTENTS_REFRESH_RATE: Long = 1000 * 60 * 2
    private val MAX_SUCCESSIVE_CALLS = 5

    private val _livePageLiveData = MutableLiveData<List<LiveContent>>()
    val livePageLiveData: LiveData<List<LiveContent>> = _livePageLiveData

    private val _liveChannelsIconsLiveData = MutableLiveData<LiveChannelsIconsHolder>()
    val liveChannelsIconsLiveData: LiveData<LiveChannelsIconsHolder> = _liveChannelsIconsLiveData

    private var liveIoScope: CoroutineScope? = null
    /**
     * Counts consecutive reloads scheduled because a content had already ended. It is reset to 0
     * when a content with a future end time is found.
     */
    private var nbSuccessiveCalls = 0

    fun initLiveDatas() {
        queryLiveApiAndInitLiveData()
    }

    /**
     * Gets the complete [LiveContent] corresponding to the given key.
     *
     * @param key The unique key of the content
     *
     * @return The unique content that has the requested key, null if no content is found.
     */
    fun getLiveContent(key: String): LiveContent? =
        livePageLiveData.value.orEmpty().firstOrNull { content -> content.key == key }

    /**
     * Cancels every pending check and reload launched in liveIoScope. It does nothing before the
     * first load.
     */
    fun stopUpdate() {
        liveIoScope?.apply {
            if (isActive) cancel()
        }
    }

    private fun queryLiveApiAndInitLiveData() {
        logger.d(LOG_TAG, "queryLiveApiAndInitLiveData")
        stopUpdate()
        // With SupervisorJob, one failing child coroutine does not cancel the other scheduled
        // tasks in this scope.
        liveIoScope = CoroutineScope(appDispatchers.io + SupervisorJob())
        mainScope.launch {
            val response = ioScope.async { fetchLivePageUseCase.execute(platforms, APP_VERSION) }
            when (val livePage = response.await()) {
                is Output.Success -> {
                    // Icons are published before the contents, so observers of the contents can
                    // already read the icons.
                    ioScope.async { getLiveChannelsIconsHolderUseCase.execute() }
                        .await()
                        .let { _liveChannelsIconsLiveData.value = it }

                    _livePageLiveData.value = livePage.result.contents
                    // Must run after the contents are set, because the scheduler reads
                    // livePageLiveData.value.
                    scheduleCheckLiveEndTask()
                }
                is Output.Error -> {
                    logger.e(
                        LOG_TAG,
                        "queryLiveApiAndInitLiveData::error while fetching live page content"
                    )
                    // No check is scheduled on error, so automatic updates stop until
                    // initLiveDatas is called again.
                    _errorWithRetryBundleLiveData.value = createLiveRetryBundleUseCase.execute()
                }
            }
        }
    }

    private fun scheduleCheckLiveEndTask() {
        logger.d(LOG_TAG, "checkIfOneContentEndsInNextPeriod")

        // Shortest time before one of the contents ends, capped by the check period
        var remainingTime = CHECK_LIVE_CONTENT_EXPIRATION_DELAY
        // Example with now as reference: contents ending in 900000 ms and 240000 ms. The first is
        // skipped because it is greater than 600000. The second sets remainingTime to 240000, so a
        // reload is scheduled in 240 s. An already ended content gives a negative value, which is
        // coerced to 0. An empty list keeps 600000.
        val endingContents = livePageLiveData.value.orEmpty()
        for (content in endingContents) {
            val remainingSec = content.enddatetime - System.currentTimeMillis()
            if (remainingSec > remainingTime) continue
            remainingTime = remainingSec.coerceAtLeast(0L)
        }

        // A content ending exactly 600000 ms from now is not below the period, so it gets a
        // periodic check instead of a reload.
        if (remainingTime < CHECK_LIVE_CONTENT_EXPIRATION_DELAY) {
            scheduleUpdatePageTask(remainingTime)
        } else {
            logger.d(
                LOG_TAG,
                "setNextCheckForContentEnding in ${CHECK_LIVE_CONTENT_EXPIRATION_DELAY / 1000}s"
            )
            liveIoScope?.launch {
                delay(CHECK_LIVE_CONTENT_EXPIRATION_DELAY)
                scheduleCheckLiveEndTask()
            }
        }
    }

    /**
     * A value of 0 means a content has already ended. The counter then grows on each such reload.
     * Counts 1 to 5 still reload. At 6 nothing is scheduled, and updates stop until initLiveDatas
     * is called again.
     */
    private fun scheduleUpdatePageTask(contentRemaining: Long) {
        liveIoScope?.launch {
            // An already ended content falls back to the refresh rate, with a limited number of successive retries
            val delay = if (contentRemaining == 0L) {
                nbSuccessiveCalls++
                LIVE_PAGE_CONTENTS_REFRESH_RATE
            } else {
                nbSuccessiveCalls = 0
                contentRemaining
            }

            if (nbSuccessiveCalls <= MAX_SUCCESSIVE_CALLS) {
                logger.d(
                    LOG_TAG,
                    "planNextWholePageUpdate::will call queryLiveApiAndInitLiveData in ${delay / 1000}s"
                )

                delay(delay)
                // Removing the Job key runs the reload on mainScope's dispatcher while it stays a
                // child of liveIoScope. The reload cancels that scope and replaces it, but the
                // synchronous call still completes.
                withContext(mainScope.coroutineContext.minusKey(Job)) {
                    queryLiveApiAndInitLiveData()
                }
            }
        }
    }

    fun trackLiveScreenView() {
        TrackingBundle().apply {
            putString(TrackingVarName.PAGE.value, PageName.LIVE.value)
        }.also {
            sendScreenTracking(it)
        }
    }

    /**
     * Both the list name and the event label come from the channel key. The parent id is always
     * the literal "undefined".
     */
    fun trackClickOnPlayLiveContent(contentId: String, channelKey: String) {
        TrackingBundle().apply {
            val channelListName = getChannelListName(channelKey)
            putString(TrackingVarName.EVENT.value, Events.PLAY.value)
            putString(TrackingVarName.PAGE.value, PageName.LIVE.value)
            putString(TrackingVarName.CONTENT_ID.value, contentId)
            putString(TrackingVarName.PARENT_ID.value, "undefined")
            putString(TrackingVarName.LIST_NAME.value, channelListName)
            putString(TrackingVarName.EVENT_CATEGORY.value, EventCategory.PLAY.value)
            putString(TrackingVarName.EVENT_ACTION.value, EventAction.PLAY_LIVE.value)
            putString(TrackingVarName.EVENT_LABEL.value, channelListName)
        }.also {
            sendEventTracking(it)
        }
    }

    /**
     * Any key that matches none of the four LiveFragment channels is reported as REPLAY.
     */
    private fun getChannelListName(key: String): String =
        when (key) {
            LiveFragment.Channel.CHOC.key -> Channels.CHOC.value
            LiveFragment.Channel.CITY.key -> Channels.CITY.value
            LiveFragment.Channel.GEANTS.key -> Channels.GEANTS.value
            LiveFragment.Channel.MAX.key -> Channels.MAX.value
            else -> Channels.REPLAY.value
        }

}

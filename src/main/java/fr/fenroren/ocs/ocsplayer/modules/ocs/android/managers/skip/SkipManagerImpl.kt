/*
 * Tracks the start-credits and end-credits zones of a serialized episode and drives a skip button
 * through a SkipInteractor as playback moves. init builds the zone list from the content and, only
 * when it is non-empty, subscribes to controller visibility and player state. Every player-state
 * change first calls release, then either schedules chained runnables on the main looper (playing)
 * or checks the paused position once. One runnable enters a zone and wires the button, another
 * ends it and reschedules for the next zone. currentZone, playbackControllerVisibility and each
 * zone's mode are shared by the visibility listener, those runnables and the click action, and
 * release restores them all.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View.VISIBLE

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueChangeListener
import fr.fenroren.ocs.ocsplayer.core.player.PlayerEventListener
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs.Companion.LOG_TAG
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs.Companion.SKIP_HANDLED_MIN_DURATION_SECONDS
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs.Companion.SKIP_NEXT_ZONE_INTERVAL
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs.Companion.SKIP_START_AUTO_DURATION_MILLIS
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs.Companion.SKIP_UI_AUTO_MIN_DURATION_SECONDS
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.SessionListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip.SkippableZone.EndCreditsSkippableZone
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip.SkippableZone.StartCreditsSkippableZone
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip.SkippableZone.UIMode.ALWAYS
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip.SkippableZone.UIMode.AUTO
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip.SkippableZone.UIMode.PLAYBACK
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView
import kotlin.math.abs
import kotlin.math.max

class SkipManagerImpl(private val context: Context) :
    SkipManager {

    /**
     * Holds the zone-entry, zone-exit and polling runnables, while uiHandler holds only the fade
     * timers inside a zone, so ending a zone through handleEndOfZone clears the fades but leaves
     * already queued trigger runnables in place.
     */
    private val triggerHandler = Handler(Looper.getMainLooper())
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null only between scheduleUiEvents and the next handleEndOfZone or release;
     * onPlaybackVisibilityChange uses it to choose between showing, hiding or aborting the timer.
     */
    private var currentZone: SkippableZone? = null
    /**
     * Last value reported by the controller observer; it starts as VISIBLE, so before the first
     * callback a PLAYBACK zone shows its button.
     */
    private var playbackControllerVisibility: Int = VISIBLE
    /**
     * Holds at most one start zone followed by at most one end zone, and findNextSkippableZone
     * scans it in that order; zone times are in seconds.
     */
    private val skippableZoneList = mutableListOf<SkippableZone>()
    private var skipInteractor: SkipInteractor? = null

    override fun init(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        skipInteractor: SkipInteractor
    ) {
        this.skipInteractor = skipInteractor
        // The list is cleared before adding, so a second init replaces the previous content's
        // zones instead of appending to them.
        skippableZoneList.clear()
        skippableZoneList.addAll(extractSkippableZones(playerContent, ocsPlayerSupervisor))

        // With no zones no observer is registered, so nothing is ever scheduled or shown for this
        // content.
        if (skippableZoneList.isNotEmpty()) {
            Logger.d(LOG_TAG, "SkipManagerImpl :: init :: observePlaybackControllerVisibility")
            ocsPlayerSupervisor.observePlaybackControllerVisibility(object :
                ValueChangeListener<Int> {
                override fun onValueChanged(newValue: Int) {
                    Logger.d(
                        LOG_TAG,
                        "SkipManagerImpl :: observePlaybackControllerVisibility :: onValueChanged to $newValue"
                    )
                    onPlaybackVisibilityChange(newValue, skipInteractor)
                }
            })
            Logger.d(LOG_TAG, "SkipManagerImpl :: init :: observePlayerState")
            ocsPlayerSupervisor.observePlayerState(object :
                ValueChangeListener<PlayerEventListener.PlayerState> {
                override fun onValueChanged(newValue: PlayerEventListener.PlayerState) {
                    Logger.d(
                        LOG_TAG,
                        "SkipManagerImpl :: observePlayerState :: onValueChanged to $newValue"
                    )
                    onPlayerStateChange(newValue, ocsPlayerSupervisor, skipInteractor)
                }
            })
        }
    }

    private fun extractSkippableZones(
        playerContent: PlayerContent,
        ocsPlayerSupervisor: OcsPlayerSupervisor
    ): List<SkippableZone> {

        val zones = mutableListOf<SkippableZone>()
        // Only SerializedOcsPlayerContent with a season number above zero yields zones; any other
        // content gives an empty list.
        if (playerContent is SerializedOcsPlayerContent) {

            if (playerContent.seasonNumber > 0) {

                // start credits
                if (playerContent.startCreditsTcIn >= 0 && playerContent.startCreditsTcOut > playerContent.startCreditsTcIn) {
                    // A start zone may begin at 0 but must end after it begins, e.g. tcIn 30 and
                    // tcOut 90 give a delta of 60 seconds.
                    val startCreditsTcIn = playerContent.startCreditsTcIn
                    val startCreditsTcOut = playerContent.startCreditsTcOut
                    val startCreditsDelta = startCreditsTcOut - startCreditsTcIn

                    // Episode 1 of season 1 always gets PLAYBACK, so the button only follows the
                    // controls. Otherwise a delta below SKIP_UI_AUTO_MIN_DURATION_SECONDS also
                    // gives PLAYBACK, and anything longer gives AUTO.
                    fun getUIModeForStartCredits(): SkippableZone.UIMode {
                        return when {
                            playerContent.episodeNumber == 1 && playerContent.seasonNumber == 1 -> PLAYBACK
                            startCreditsDelta < SKIP_UI_AUTO_MIN_DURATION_SECONDS -> PLAYBACK
                            else -> AUTO
                        }
                    }

                    val uiStartCreditsMode = getUIModeForStartCredits()
                    Logger.d(
                        LOG_TAG,
                        "SkipManagerImpl :: extractSkippableZones :: start credits :: mode=$uiStartCreditsMode"
                    )

                    zones.add(
                        StartCreditsSkippableZone(
                            startCreditsTcIn,
                            startCreditsTcOut,
                            uiStartCreditsMode
                        )
                    )
                }

                // end credits
                // Note: no zone on last episode
                if (ocsPlayerSupervisor.hasNextEpisode() &&
                    playerContent.endCreditsTcIn > 0 &&
                    playerContent.endCreditsTcOut > playerContent.endCreditsTcIn
                ) {
                    // Unlike the start zone, the end zone needs tcIn strictly above 0, and it is
                    // added only when the supervisor reports a next episode.
                    val endCreditsTcIn = playerContent.endCreditsTcIn
                    val endCreditsTcOut = playerContent.endCreditsTcOut
                    val seasonNumber = playerContent.seasonNumber
                    val nextContent =
                        ocsPlayerSupervisor.findNextContent() as? SerializedOcsPlayerContent
                    // isNextSeason is true only when the next content has a different season. A
                    // null or non-serialized next content falls back to the current season, so the
                    // flag is false and a click reports NEXT_EPISODE.
                    zones.add(
                        EndCreditsSkippableZone(
                            endCreditsTcIn,
                            endCreditsTcOut,
                            seasonNumber != (nextContent?.seasonNumber ?: playerContent.seasonNumber)
                        )
                    )
                }
            }
        }
        Logger.d(LOG_TAG, "SkipManagerImpl :: extractSkippableZones :: find ${zones.size} zones")
        return zones
    }

    /**
     * The visibility is stored first, so later calls from scheduleUiEvents and handleEndOfZone
     * reuse the latest value.
     */
    private fun onPlaybackVisibilityChange(visibility: Int, skipInteractor: SkipInteractor) {
        playbackControllerVisibility = visibility
        Logger.d(LOG_TAG, "SkipManagerImpl :: onPlaybackVisibilityChange :: is null ? ${currentZone == null}")
        currentZone?.let {
            // In a PLAYBACK zone the button simply follows the controller: shown when it is
            // visible, hidden otherwise.
            if (it.mode == PLAYBACK) {
                if (visibility == VISIBLE) {
                    skipInteractor.show(applyOnStopButton = false)
                } else {
                    skipInteractor.hide()
                }
            } else {
                // An AUTO start zone ignores visibility because its fade timers drive it; for an
                // end zone, controls becoming visible cancel the auto-next countdown, and hiding
                // them does not restart it.
                if (currentZone is EndCreditsSkippableZone) {
                    if (visibility == VISIBLE) {
                        skipInteractor.abortTimer()
                    }
                }
            }
        } ?: run {
            // Outside any zone the button is always hidden, whatever the visibility.
            skipInteractor.hide()
        }
    }

    private fun onPlayerStateChange(
        playerState: PlayerEventListener.PlayerState,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        skipInteractor: SkipInteractor
    ) {
        // release runs before the switch, so timers and modes from the previous state are cleared,
        // and states other than playing or paused leave the button hidden with nothing scheduled.
        release()
        when (playerState) {
            PlayerEventListener.PlayerState.READY_PLAY -> {
                scheduleNextTriggerEvent(ocsPlayerSupervisor, skipInteractor)
            }
            PlayerEventListener.PlayerState.READY_PAUSE -> {
                // Check skippable zone on pause without trigger
                updateUiFromCurrentPosition(ocsPlayerSupervisor, skipInteractor)
            }
            else -> {
                // nothing
            }
        }
    }

    private fun scheduleNextTriggerEvent(ocsPlayerSupervisor: OcsPlayerSupervisor, skipInteractor: SkipInteractor) {
        cleanTriggerHandler()

        // Positions are in milliseconds and become -1 when no player exists; zone times are
        // seconds and are multiplied by 1000 before any comparison.
        val currentPosition = ocsPlayerSupervisor.player?.contentPosition ?: -1L
        val hasSkippableZone = hasSkippableZone(currentPosition)
        Logger.d(
            LOG_TAG,
            "SkipManagerImpl :: scheduleNextTriggerEvent :: currentPosition=$currentPosition, hasSkippableZone=$hasSkippableZone"
        )

        if (hasSkippableZone) {
            val skippableZone = findNextSkippableZone(currentPosition, SKIP_NEXT_ZONE_INTERVAL)
            skippableZone?.let { zone ->
                val delayIn = max(0L, zone.skipTcIn * 1000 - currentPosition)
                val delayOut = zone.skipTcOut * 1000 - currentPosition
                Logger.d(
                    LOG_TAG,
                    "SkipManagerImpl :: scheduleNextTriggerEvent :: delayIn = $delayIn, delayOut = $delayOut"
                )

                // The comparison uses the remaining part of the zone, so joining a zone close to
                // its end does not show the button; the zone is closed and polling resumes after
                // SKIP_NEXT_ZONE_INTERVAL.
                if ((delayOut - delayIn) > (SKIP_HANDLED_MIN_DURATION_SECONDS * 1000)) {
                    triggerHandler.postDelayed(
                        { scheduleUiEvents(zone, ocsPlayerSupervisor, skipInteractor) },
                        delayIn
                    )
                    // The exit runnable ends the zone and then re-enters this method, which clears
                    // the trigger handler and looks for the following zone from the new position.
                    triggerHandler.postDelayed({
                        handleEndOfZone(skipInteractor)
                        scheduleNextTriggerEvent(ocsPlayerSupervisor, skipInteractor)
                    }, delayOut)

                } else {
                    // remaining zone too short to be handled, we schedule the next one
                    Logger.d(LOG_TAG, "SkipManagerImpl :: scheduleNextTriggerEvent :: SKIP_NEXT_ZONE_INTERVAL 1")
                    handleEndOfZone(skipInteractor)
                    triggerHandler.postDelayed(
                        {
                            scheduleNextTriggerEvent(ocsPlayerSupervisor, skipInteractor)
                        },
                        SKIP_NEXT_ZONE_INTERVAL
                    )
                }
            } ?: run {
                Logger.d(LOG_TAG, "SkipManagerImpl :: scheduleNextTriggerEvent :: SKIP_NEXT_ZONE_INTERVAL 2")
                // No zone starts within SKIP_NEXT_ZONE_INTERVAL of the position yet, so the method
                // polls again after that interval until one comes close enough.
                triggerHandler.postDelayed(
                    {
                        handleEndOfZone(skipInteractor)
                        scheduleNextTriggerEvent(ocsPlayerSupervisor, skipInteractor)
                    },
                    SKIP_NEXT_ZONE_INTERVAL
                )
            }

        } else {
            // Every zone has already ended, so the button is hidden and all runnables are dropped;
            // nothing is scheduled again until the next player-state change.
            skipInteractor.hide()
            release()
        }
    }

    private fun cleanTriggerHandler() {
        triggerHandler.removeCallbacksAndMessages(null) // remove all runnables
    }

    private fun cleanUiHandler() {
        uiHandler.removeCallbacksAndMessages(null) // remove all runnables
    }

    override fun hasSkippableZone(currentPositionMillis: Long): Boolean {
        // True while at least one zone has not ended yet; its start time is not checked.
        return skippableZoneList.any { (it.skipTcOut * 1000) > currentPositionMillis }
    }

    /**
     * Returns the first zone, in list order, that has not ended and whose start lies less than
     * maxInterval away on either side of the position. Example: position 95 000 ms and zone
     * 100–130 s give a distance of 5 000, so it matches when maxInterval is above 5 000. A zone
     * entered more than maxInterval earlier is not returned.
     */
    override fun findNextSkippableZone(
        currentPositionMillis: Long,
        maxInterval: Long
    ): SkippableZone? {
        for (skippableZone in skippableZoneList) {
            val skipTcOut = skippableZone.skipTcOut * 1000
            val skipTcIn = skippableZone.skipTcIn * 1000
            if (skipTcOut > currentPositionMillis) {
                if (abs(skipTcIn - currentPositionMillis) < maxInterval) {
                    Logger.d(
                        LOG_TAG,
                        "SkipManagerImpl :: findNextSkippableZone :: found skippableZone starting at ${skippableZone.skipTcIn}"
                    )
                    return skippableZone
                }
            }
        }
        Logger.d(
            LOG_TAG,
            "SkipManagerImpl :: findNextSkippableZone :: null"
        )
        return null
    }

    private fun scheduleUiEvents(
        skippableZone: SkippableZone,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        skipInteractor: SkipInteractor
    ) {
        // currentZone is set before any UI call, because onPlaybackVisibilityChange below depends
        // on it.
        currentZone = skippableZone
        Logger.d(LOG_TAG, "SkipManagerImpl :: scheduleUiEvents :: currentZone != null")

        // End-credit zones also act on the stop button; start-credit zones do not.
        val applyOnStopButton = skippableZone is EndCreditsSkippableZone

        setupSkipButtonText(skippableZone, skipInteractor)
        setupSkipButtonAction(skippableZone, ocsPlayerSupervisor, skipInteractor)

        if (skippableZone is StartCreditsSkippableZone) {
            ocsPlayerSupervisor.sessionListener?.onSkipEvent(SessionListener.SkipEvent.START_CREDITS)
            if (currentZone?.mode == AUTO) {
                Logger.d(LOG_TAG, "SkipManagerImpl :: scheduleUiEvents :: mode AUTO")
                // AUTO mode fades the button in after 1 s. At SKIP_START_AUTO_DURATION_MILLIS it
                // fades out and the zone switches to PLAYBACK, so later controller appearances
                // still show the button. release later restores the original mode.
                uiHandler.postDelayed(
                    { skipInteractor.fadeIn(applyOnStopButton) },
                    1000 // wait 1s before fading in
                )
                uiHandler.postDelayed(
                    {
                        skipInteractor.transparentizeAndFadeOut(applyOnStopButton, R.anim.skip_fade_out_vertical)
                        currentZone?.let { it.mode = PLAYBACK }
                    },
                    SKIP_START_AUTO_DURATION_MILLIS
                )
            } else {
                Logger.d(LOG_TAG, "SkipManagerImpl :: scheduleUiEvents :: mode PLAYBACK")
                // PLAYBACK mode reuses the visibility handler, so the button appears only if the
                // controls are visible at that moment.
                onPlaybackVisibilityChange(playbackControllerVisibility, skipInteractor)
            }

        } else if (applyOnStopButton) {
            Logger.d(LOG_TAG, "SkipManagerImpl :: scheduleUiEvents :: mode ALWAYS")
            ocsPlayerSupervisor.sessionListener?.onSkipEvent(SessionListener.SkipEvent.END_CREDITS)
            // always display on end credits
            if (playbackControllerVisibility == VISIBLE) {
                skipInteractor.show(applyOnStopButton = true)

            } else {
                skipInteractor.fadeIn(applyOnStopButton = true)
                val skipEndCreditsAuto = ocsPlayerSupervisor.areEndCreditsAuto()
                Logger.d(
                    LOG_TAG,
                    "SkipManagerImpl :: scheduleUiEvents :: skipEndCreditsAuto=$skipEndCreditsAuto"
                )
                if (skipEndCreditsAuto) {
                    if (ocsPlayerSupervisor.isInactivityDetected()) {
                        skipInteractor.showInactivityWarning()
                        ocsPlayerSupervisor.sessionListener?.onSkipEvent(SessionListener.SkipEvent.SLEEPING)
                    } else {
                        skipInteractor.startTimer()
                    }
                }
            }
        }
    }

    private fun setupSkipButtonText(skippableZone: SkippableZone, skipInteractor: SkipInteractor) {
        skipInteractor.setButtonText(skippableZone.getButtonText(context))
    }

    private fun setupSkipButtonAction(
        skippableZone: SkippableZone,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        skipInteractor: SkipInteractor
    ) {
        // The lambda captures this zone, so a click acts on the zone that was active when the
        // button was wired.
        skipInteractor.setActionOnClick {
            if (skippableZone is EndCreditsSkippableZone) {
                // For end credits, release clears the timers and hides the button before the next
                // episode starts; end-credits auto is then switched back on.
                release()
                val skipAction = if (skippableZone.isNextSeason) {
                    SessionListener.SkipAction.NEXT_SEASON
                } else {
                    SessionListener.SkipAction.NEXT_EPISODE
                }
                ocsPlayerSupervisor.sessionListener?.onSkipClicked(skipAction)
                ocsPlayerSupervisor.playNextEpisode()
                ocsPlayerSupervisor.playbackListener?.onClickNextEpisodeButton()
                ocsPlayerSupervisor.setEndCreditsAuto(true)
            } else {
                ocsPlayerSupervisor.sessionListener?.onSkipClicked(SessionListener.SkipAction.SKIP_ZONE)
                // toLong comes before the multiplication, so the millisecond target is computed as
                // Long. The seek jumps to the zone's end, and the exit runnable queued on
                // triggerHandler stays in place.
                ocsPlayerSupervisor.player?.seek(skippableZone.skipTcOut.toLong() * 1000)
                handleEndOfZone(skipInteractor)
            }
        }
    }

    private fun handleEndOfZone(skipInteractor: SkipInteractor) {
        Logger.d(LOG_TAG, "SkipManagerImpl :: handleEndOfZone")

        // currentZone is cleared before calling onPlaybackVisibilityChange, so that call takes its
        // null branch and hides the button, except for an ALWAYS zone, which fades out instead.
        val endedZone = currentZone
        currentZone = null
        if (endedZone?.mode == ALWAYS) {
            skipInteractor.transparentizeAndFadeOut(true, R.anim.skip_fade_out_vertical)
        } else {
            onPlaybackVisibilityChange(playbackControllerVisibility, skipInteractor)
        }
        // Pending fade timers are dropped, so an AUTO fade cannot reopen a zone that has already
        // ended.
        cleanUiHandler()
    }

    private fun updateUiFromCurrentPosition(ocsPlayerSupervisor: OcsPlayerSupervisor, skipInteractor: SkipInteractor) {
        Logger.d(LOG_TAG, "SkipManagerImpl :: updateUIFromCurrentPosition")
        val currentPosition = ocsPlayerSupervisor.player?.contentPosition ?: -1L
        val skippableZone = findNextSkippableZone(currentPosition, SKIP_NEXT_ZONE_INTERVAL)
        // While paused the UI appears only once the position has reached the start of a nearby
        // zone. No runnable is scheduled, because release has already cleared both handlers.
        if (skippableZone != null && currentPosition >= (skippableZone.skipTcIn * 1000)) {
            scheduleUiEvents(skippableZone, ocsPlayerSupervisor, skipInteractor)
        } else {
            // Hide when paused outside of a zone
            skipInteractor.hide()
        }
    }

    override fun release() {
        Logger.d(LOG_TAG, "SkipManagerImpl :: release")
        cleanTriggerHandler()
        cleanUiHandler()
        currentZone = null
        // Restoring initialMode lets an AUTO zone that switched to PLAYBACK animate again after a
        // seek or resume.
        skippableZoneList.forEach {
            it.mode = it.initialMode
        }
        // Before init the interactor is null, so these calls are skipped while handlers and zones
        // are still reset.
        skipInteractor?.hide()
        skipInteractor?.abortTimer()
        skipInteractor?.hideInactivityWarning()
    }

}

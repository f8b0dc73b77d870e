/*
 * Turns player session callbacks into view-model actions. Live content is looked up on the I/O
 * scope and handed to the supplied observable. Finish and inactivity callbacks set the shared
 * finish-activity flag. Skip clicks, skip events and playback start are turned into tracking
 * events built from the same supervisor.
 */
package fr.fenroren.ocs.player.viewmodels

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.SessionListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentEnums
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PlayerSessionListener(private val viewModel: AndroidPlayerViewModel, private val liveKey: String,
                            private val uiLiveDataHolder: UiLiveDataHolder,
                            private val ocsPlayerSupervisor: OcsPlayerSupervisor) : SessionListener {
    /**
     * The lookup uses the liveKey and platforms given at construction. The main-scope coroutine
     * suspends on await while the I/O scope does the fetch, so the caller's thread is never
     * blocked.
     */
    override fun getLiveContent(liveKeys: ContentEnums.LiveKeys, observer: ValueObservable<LiveOcsPlayerContent?>) {
        viewModel.mainScope.launch {
            val liveContent = viewModel.ioScope.async {
                viewModel.getLiveOcsPlayerContent(viewModel.platforms, liveKey)
            }.await()
            // A null result leaves the observable untouched, so observers keep whatever value they
            // already had.
            if (liveContent != null) {
                observer.value = liveContent
            }
        }
    }

    /**
     * Both callbacks close the screen, but only a normal finish also records a player-exit
     * tracking event.
     */
    override fun onFinish() {
        uiLiveDataHolder.finishActivityLiveData.value = true
        viewModel.trackPlayerExit(ocsPlayerSupervisor)
    }

    override fun onLiveInactivityDetected() {
        uiLiveDataHolder.finishActivityLiveData.value = true
    }

    /**
     * Each handled action sends the SKIP event action with its own label; for example, STOP sends
     * CLICK_SKIP_STOP. Any other action sends nothing.
     */
    override fun onSkipClicked(action: SessionListener.SkipAction) {
        when (action) {
            SessionListener.SkipAction.SKIP_ZONE -> {
                viewModel.trackPlayerEvent(ocsPlayerSupervisor, TrackingConstants.EventAction.SKIP.value, TrackingConstants.EventLabel.CLICK_SKIP_INTRO.value)
            }
            SessionListener.SkipAction.STOP -> {
                viewModel.trackPlayerEvent(ocsPlayerSupervisor, TrackingConstants.EventAction.SKIP.value, TrackingConstants.EventLabel.CLICK_SKIP_STOP.value)
            }
            SessionListener.SkipAction.NEXT_EPISODE -> {
                viewModel.trackPlayerEvent(ocsPlayerSupervisor, TrackingConstants.EventAction.SKIP.value, TrackingConstants.EventLabel.CLICK_SKIP_NEXT_EPISODE.value)
            }
            SessionListener.SkipAction.NEXT_SEASON -> {
                viewModel.trackPlayerEvent(ocsPlayerSupervisor, TrackingConstants.EventAction.SKIP.value, TrackingConstants.EventLabel.CLICK_SKIP_NEXT_SEASON.value)
            }
            else -> {
            }
        }
    }

    /**
     * Start and end of credits are tracked under the SKIP action, and other events are ignored.
     */
    override fun onSkipEvent(event: SessionListener.SkipEvent) {
        when (event) {
            SessionListener.SkipEvent.START_CREDITS -> {
                viewModel.trackPlayerEvent(ocsPlayerSupervisor, TrackingConstants.EventAction.SKIP.value, TrackingConstants.EventLabel.EVENT_SKIP_START_CREDITS.value)
            }
            SessionListener.SkipEvent.END_CREDITS -> {
                viewModel.trackPlayerEvent(ocsPlayerSupervisor, TrackingConstants.EventAction.SKIP.value, TrackingConstants.EventLabel.EVENT_SKIP_END_CREDITS.value)
            }
            else -> {
            }
        }
    }

    /**
     * Records the PLAYING event first, then starts the playing heartbeat for the same supervisor.
     */
    override fun onStart(playingContent: PlayerContent) {
        viewModel.trackPlayerEvent(ocsPlayerSupervisor, TrackingConstants.EventAction.PLAYING.value, TrackingConstants.EventLabel.PLAYER_PLAYING.value)
        viewModel.initHeartBeatPlaying(ocsPlayerSupervisor)
    }
}

/*
 * Relays cast callbacks from an OcsCastListener into the CastManager, first fanning each event out
 * through the manager's dispatch methods and then acting on the manager's shared state and jobs.
 * Playback state changes start or stop heartbeat tracking and bookmark jobs. lastTrackedContentId
 * limits tracking to one event per content until playback pauses or stops. A forbidden-play error
 * shows a dialog whose dismissal disconnects the cast, while any other error goes to listeners.
 */
package fr.fenroren.ocs.player.cast

import androidx.mediarouter.media.MediaRouter
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.player.R
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class CastManagerOcsCastListener(
    private val manager: CastManager,
    private val abstractActivity: AbstractActivity
) : OcsCastListener {

    override fun onCastRouteAdded(route: MediaRouter.RouteInfo) {
        manager.dispatchCastRouteAddedToListeners(route)
    }

    override fun onCastStateChanged(newState: Int) {
        manager.dispatchCastStateToListeners(newState)
    }

    override fun onPlayBackLocationChanged(location: PlaybackLocation) {
        manager.dispatchPlayBackLocationToListeners(location)

        // Returning playback to the device stops the bookmark job that PLAYING starts for non-live
        // cast content.
        if (location == PlaybackLocation.LOCAL) {
            manager.stopBookmarkJob()
        }
    }

    override fun onPlayBackStateChanged(playbackState: PlaybackState) {
        manager.dispatchPlaybackStateToListeners(playbackState)
        when (playbackState) {
            PlaybackState.PLAYING -> {
                // Content with no whatsOnId sends no tracking event but still starts the heartbeat
                // below.
                manager.ocsCast.getCurrentCastContent()?.whatsOnId?.let { contentId ->
                    if (manager.lastTrackedContentId != contentId) {
                        // The id is stored before the launch, so further PLAYING callbacks for the
                        // same content send no second tracking event.
                        manager.lastTrackedContentId = contentId
                        manager.ioScope.launch {
                            manager.trackPlayerEvent(
                                TrackingConstants.EventAction.PLAYING_CAST.value,
                                TrackingConstants.EventLabel.PLAYER_PLAYING_CAST.value
                            )
                        }
                    }
                }
                manager.startTrackingHeartBeatJob()
                // Live streams get heartbeat tracking but no bookmark job.
                if (manager.ocsCast.isLive.not()) manager.startBookmarkJob()
            }
            PlaybackState.PAUSED,
            PlaybackState.STOPPING,
            PlaybackState.STOPPED -> {
                // Clearing the id means resuming after a pause tracks the content again, even if
                // it is unchanged.
                manager.lastTrackedContentId = ""
                manager.stopTrackingHeartBeatJob()
                manager.stopBookmarkJob()
            }
            PlaybackState.ENDED -> {
                // Null content, a null queue or an empty queue all give false, leaving the session
                // ended without skipping.
                val hasNextContent = manager.ocsCast.getCurrentCastContent()?.queue.isNullOrEmpty().not()
                manager.logger.d(
                    manager.LOG_TAG,
                    "_CAST_ onPlayBackStateChanged::PlaybackState.ENDED | has next content: $hasNextContent")
                if (hasNextContent) {
                    manager.skipToNextContent(abstractActivity)
                }
            }
            else -> {
            }
        }
    }

    override fun onVolumeChanged(currentValueAsPercent: Int) {
        manager.dispatchVolumeChangedToListeners()
    }

    override fun onError(errorMessage: String) {
        manager.logger.e(manager.LOG_TAG, "_CAST_ CastManagerListener::onError:: $errorMessage")
        // Only this exact key takes the dialog path; every other message falls through to the
        // listeners.
        if(errorMessage == OcsCast.ORANGE_CAST_KEY_V1_PLAY_FORBIDDEN) {
            manager.mainScope.launch {
                // The message lookup runs on the IO scope, and awaiting it from the main scope
                // resumes there to build the dialog.
                val errorMessageAsync = manager.ioScope.async {
                    manager.getMessageUseCase.execute(
                        MessageKey.fromKey("ERROR_CLETV_V1_NOT_SUPPORTED"), defaultTitle = "",
                        defaultMessage = abstractActivity.getString(R.string.default_error_message)
                    ).body
                }
                val unsupportedOrangeKeyVersionMessage = errorMessageAsync.await()
                // The dialog uses an empty title, and dismissing it stops and disconnects the cast
                // session.
                manager.createOcsCastErrorListenerUseCase.execute(
                    uiLiveDataHolder = abstractActivity.uiLiveDataHolder,
                    platforms = manager.platforms,
                    ioCoroutineScope = manager.ioScope,
                    mainCoroutineScope = manager.mainScope,
                    onPopupDismissListener = {
                        manager.logger.e(manager.LOG_TAG, "_CAST_ CastManagerListener::onError:: calling ocsCast.stopAndDisconnect")
                        manager.ocsCast.stopAndDisconnect()
                    }
                ).onErrorToDisplayInDialog("", unsupportedOrangeKeyVersionMessage)
            }
        } else {
            manager.dispatchErrorToListeners(errorMessage)
        }
    }
}

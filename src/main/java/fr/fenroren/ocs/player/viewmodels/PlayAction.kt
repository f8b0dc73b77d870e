/*
 * Runs the player start-up sequence for one destination. Each step is launched on the view model's
 * ioScope and awaited before the next starts, so initialisation, language lookup, playlist
 * creation, screen tracking and config loading happen strictly in turn. Results are stored in view
 * model fields that later steps and startPlaylist read. Once a playlist exists, the supervisor
 * starts it and streaming events are tracked for its current content.
 */
package fr.fenroren.ocs.player.viewmodels

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PlaybackListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView
import fr.fenroren.ocs.player.ui.PlayerActivity
import kotlinx.coroutines.async

class PlayAction(
    private val viewModel: AndroidPlayerViewModel,
    private val ocsPlayerSupervisor: OcsPlayerSupervisor,
    private val destination: Destination.PlayContentDestination.PlayerDestination,
    private val playbackListener: PlaybackListener,
    private val uiLiveDataHolder: UiLiveDataHolder,
    private val playerActivity: PlayerActivity,
    private val ocsPlayerView: OcsPlayerView,
) {
    suspend fun play() {
        // Calling await right after async suspends play until PlayInitializer has finished, so
        // nothing below runs before initialisation is done.
        viewModel.ioScope.async { PlayInitializer(viewModel, ocsPlayerSupervisor, destination, playbackListener, uiLiveDataHolder).start() }.await()

        // The audio and text languages are fetched one after the other, not in parallel, because
        // each async is awaited at once.
        viewModel.audioLanguage = viewModel.ioScope.async { viewModel.getAudioLanguageUseCase.execute() }.await()
        viewModel.textLanguage = viewModel.ioScope.async { viewModel.getTextLanguageUseCase.execute() }.await()

        // A playlist already held by playerParameterSingleton is reused. A new one is created only
        // when that is null.
        viewModel.playlist = viewModel.playerParameterSingleton.ocsPlaylist ?: viewModel.ioScope.async {
            viewModel.createPlaylistUseCase.execute(viewModel.platforms, "2.4.6", destination as Destination.PlayContentDestination)
        }.await()

        val itemId = (viewModel.currentContent as? SerializedOcsPlayerContent)?.seriesOcsId
        // seriesId is null for content that is not SerializedOcsPlayerContent. A null contentId is
        // tracked as "undefined".
        viewModel.trackPlayerScreenView(contentId = viewModel.currentContent?.contentId ?: "undefined", parentId = itemId)

        // This supplies the appDataProvider and ocsAppProvider passed to startPlaylist, and it is
        // fetched again on every call to play.
        val ocsConfig = viewModel.ioScope.async {
            viewModel.getConfigForPlayerUseCase.execute(activity = playerActivity, appVersion = "2.4.6", platforms = viewModel.platforms)
        }.await()

        // If the playlist is still null, no playback starts and no streaming, play-count or list
        // events are sent.
        viewModel.playlist?.let {
            ocsPlayerSupervisor.startPlaylist(
                playlist = it,
                appDataProvider = ocsConfig.appDataProvider,
                ocsAppProvider = ocsConfig.ocsAppProvider,
                positionProxy = viewModel.positionProxy,
                ocsPlayerView = ocsPlayerView
            )

            // Tracking uses the playlist's own current content rather than
            // viewModel.currentContent. Without a contentId, nothing is tracked or subscribed.
            val ocsContentStartingPlaylist = it.getCurrentContent()
            if (ocsContentStartingPlaylist != null) {
                // Send tracking event when streaming starts
                ocsContentStartingPlaylist.contentId?.let { contentId ->
                    viewModel.airshipManager.trackEvent(AirshipManager.EventKeys.EVENT_STREAMING_STARTED, contentId)
                    // Update the number of plays
                    viewModel.airshipManager.setNbPlays(viewModel.incrementAndGetNbPlaysUseCase.execute())
                    // if content belongs to "Game of Throne Group"
                    if(viewModel.airshipManager.isInGameOfThroneList(contentId)) {
                        // The two checks are exclusive, so a contentId found in both lists is
                        // subscribed only to GOT.
                        viewModel.airshipManager.subscribeToList(AirshipManager.StaticList.GOT)
                    } else if(viewModel.airshipManager.isInWalkingDeadList(contentId)) {
                        viewModel.airshipManager.subscribeToList(AirshipManager.StaticList.TWD)
                    }
                }
            }
        }
    }
}

/*
 * Starts playback of live content: inside ioScope it builds a player destination and a playlist
 * from the live content, passes both with the view model's platforms to the play use case, and
 * publishes what that returns.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForLiveUseCase
import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import kotlinx.coroutines.async

suspend fun AbstractContentDetailViewModel.playLiveContent(
    detailLink: String,
    liveKey: String,
    createPlaylistForLiveUseCase: CreatePlaylistForLiveUseCase,
    liveContent: LiveContent,
    playContentUseCase: PlayContentUseCase
) {
    val destination = ioScope.async {
        // The live key fills the third argument and the second is left as an empty string.
        val destination = Destination.PlayContentDestination.PlayerDestination(
            detailLink,
            "",
            liveKey,
            false
        )

        val playlist: OcsPlaylist =
            createPlaylistForLiveUseCase.execute(liveContent)
        playContentUseCase.execute(
            destination,
            platforms = platforms,
            ocsPlaylist = playlist
        )
    }
    // Suspends until the async block ends; await rethrows any failure from the block, so the
    // LiveData is then left unchanged.
    _destinationLiveData.value = destination.await()
}

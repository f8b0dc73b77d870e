/*
 * Starts playback of one series episode: inside ioScope it builds a player destination, asks the
 * series use case for a playlist starting from that episode, sends both with the view model's
 * platforms to the play use case, and publishes what that returns.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForSeriesUseCase
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import kotlinx.coroutines.async

suspend fun AbstractContentDetailViewModel.playSeriesContent(
    detailLink: String,
    episodeId: String,
    createPlaylistForSeriesUseCase: CreatePlaylistForSeriesUseCase,
    seriesContent: SeriesContent,
    playContentUseCase: PlayContentUseCase
) {

    val destination = ioScope.async {
        // Built the same way as for magazines, with the episode id second and an empty string
        // third.
        val destination = Destination.PlayContentDestination.PlayerDestination(
            detailLink,
            episodeId,
            "",
            false
        )

        // The playlist needs the series content, the episode id and the destination's detail link.
        val playlist: OcsPlaylist =
            createPlaylistForSeriesUseCase.execute(
                seriesContent,
                episodeId,
                destination.detailLink
            )

        playContentUseCase.execute(
            destination,
            platforms = platforms,
            ocsPlaylist = playlist
        )
    }

    // If the block throws, await rethrows here and no destination is published.
    _destinationLiveData.value = destination.await()
}

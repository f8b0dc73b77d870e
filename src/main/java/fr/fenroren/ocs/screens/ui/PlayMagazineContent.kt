/*
 * Starts playback of one magazine episode: inside ioScope it builds a player destination, builds a
 * playlist for that episode, passes both with the view model's platforms to the play use case, and
 * publishes what that returns.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForMagazineUseCase
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import kotlinx.coroutines.async

suspend fun AbstractContentDetailViewModel.playMagazineContent(
    detailLink: String,
    episodeId: String,
    createPlaylistForMagazineUseCase: CreatePlaylistForMagazineUseCase,
    magazineContent: MagazineContent,
    playContentUseCase: PlayContentUseCase
) {
    val destination = ioScope.async {
        // The episode id fills the second argument and the third is left as an empty string, the
        // reverse of the live case.
        val destination = Destination.PlayContentDestination.PlayerDestination(
            detailLink,
            episodeId,
            "",
            false
        )

        // The detail link is read back from the destination rather than from the parameter.
        val playlist: OcsPlaylist =
            createPlaylistForMagazineUseCase.execute(
                magazineContent,
                episodeId,
                destination.detailLink
            )

        playContentUseCase.execute(
            destination,
            platforms = platforms,
            ocsPlaylist = playlist
        )
    }

    // The published value is the last expression of the async block, the result of
    // playContentUseCase.execute.
    _destinationLiveData.value = destination.await()
}

package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForUnitaryUseCase
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.player.domain.PlayContentUseCase

/**
 * Cette fonction prépare la lecture d'un contenu unitaire.
 * @param detailLink Le lien du détail du programme
 * @param createPlaylistForUnitaryUseCase Le cas d'utilisation pour créer une playlist "unitaire"
 * @param unitaryContent Le programme à lire
 * @param playContentUseCase Le cas d'utilisation pour lancer la lecture
 * @return Destination renvoyée par [playContentUseCase] pour la lecture du programme
 */
internal suspend fun AbstractContentDetailViewModel.playUnitaryContentDestination(
    detailLink: String,
    createPlaylistForUnitaryUseCase: CreatePlaylistForUnitaryUseCase,
    unitaryContent: UnitaryContent,
    playContentUseCase: PlayContentUseCase
): Destination {
    // This is the same request as the trailer path, except the last argument is false.
    val playerDestination = Destination.PlayContentDestination.PlayerDestination(
        detailLink,
        "",
        "",
        false
    )
    // The playlist must exist before the play request, since it is passed to it. It is built from
    // the request's own detailLink, so both target one programme.
    val playlist = createPlaylistForUnitaryUseCase.execute(unitaryContent, playerDestination.detailLink)
    return playContentUseCase.execute(playerDestination, platforms, playlist)
}

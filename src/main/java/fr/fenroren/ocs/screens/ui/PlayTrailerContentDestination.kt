package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.player.domain.PlayContentUseCase

/**
 * Cette fonction prépare la lecture du trailer d'un contenu.
 * @param detailLink Le lien du détail du programme
 * @param playContentUseCase Le cas d'utilisation pour lancer la lecture
 * @return Destination renvoyée par [playContentUseCase] pour la lecture du trailer
 */
internal suspend fun AbstractContentDetailViewModel.playTrailerContentDestination(
    detailLink: String,
    playContentUseCase: PlayContentUseCase
): Destination {
    // Only detailLink varies here, and the final argument is true. playUnitaryContentDestination
    // builds the same request with false instead.
    val playerDestination = Destination.PlayContentDestination.PlayerDestination(
        detailLink,
        "",
        "",
        true
    )
    // No playlist is passed for a trailer.
    return playContentUseCase.execute(playerDestination, platforms, null)
}

package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.core.domain.destinations.Destination

/**
 * Builds the playlist through createPlaylistUseCase for the current platforms and the given cast
 * destination.
 */
private suspend fun CastManager.fetchOcsPlaylist(
    castDestination: Destination.PlayContentDestination.CastDestination,
) =
    createPlaylistUseCase.execute(platforms, "2.4.6", castDestination)

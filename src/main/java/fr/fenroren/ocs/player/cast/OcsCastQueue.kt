package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.core.domain.destinations.Destination

/**
 * Builds the queue from the destination. launchCast treats an empty result as no casting data.
 */
internal suspend fun CastManager.fetchOcsCastQueue(
    castDestination: Destination.PlayContentDestination.CastDestination,
) =
    buildOcsCastQueueFromIntent(castDestination)

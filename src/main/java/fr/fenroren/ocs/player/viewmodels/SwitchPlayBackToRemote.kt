package fr.fenroren.ocs.player.viewmodels

import fr.fenroren.ocs.core.domain.destinations.Destination
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Switch playback on remote device.
 *
 * It will fetch all the data needed to play on the remote device.
 */
internal suspend fun AndroidPlayerViewModel.switchPlayBackToRemote(
    localIncomingDestination: Destination.PlayContentDestination.PlayerDestination,
) {
    // Resolve the destination on the IO scope, then hand it over on the main thread
    val castDestinationTranslated = ioScope.async {
        // await() follows async at once, so this function suspends until the use case returns. If
        // execute throws, await rethrows it and playback is never switched.
        playContentUseCase
            .execute(localIncomingDestination, platforms, playlist)
    }.await()
    // Only reached with a resolved destination. A failure above skips the remote handoff entirely.
    withContext(Dispatchers.Main) {
        SwitchPlayBackToRemoteAction(this@switchPlayBackToRemote, castDestinationTranslated).invoke()
    }
}

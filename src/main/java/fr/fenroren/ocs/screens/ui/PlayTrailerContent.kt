package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.player.domain.PlayContentUseCase
import kotlinx.coroutines.async

/**
 * Lance la lecture du trailer et émet la destination obtenue via [_destinationLiveData].
 */
internal suspend fun AbstractContentDetailViewModel.playTrailerContent(
    detailLink: String,
    playContentUseCase: PlayContentUseCase
) {
    // The caller suspends until the destination is ready, which is assigned only after await
    // returns.
    _destinationLiveData.value = ioScope.async { playTrailerContentDestination(detailLink, playContentUseCase) }.await()
}

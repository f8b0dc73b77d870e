/*
 * Starts playback of a unitary program by building its destination on ioScope, waiting for it, and
 * publishing the result to _destinationLiveData.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.player.CreatePlaylistForUnitaryUseCase
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import kotlinx.coroutines.async

/**
 * Lance la lecture du programme unitaire et émet la destination obtenue via [_destinationLiveData].
 */
internal suspend fun AbstractContentDetailViewModel.playUnitaryContent(
    detailLink: String,
    createPlaylistForUnitaryUseCase: CreatePlaylistForUnitaryUseCase,
    unitaryContent: UnitaryContent,
    playContentUseCase: PlayContentUseCase
) {
    // The assignment runs after await returns, in the caller's coroutine rather than on ioScope.
    _destinationLiveData.value = ioScope.async {
        // Builds a non-trailer PlayerDestination and a playlist from unitaryContent; any exception
        // resurfaces at await.
        playUnitaryContentDestination(detailLink, createPlaylistForUnitaryUseCase, unitaryContent, playContentUseCase)
    }.await()
}

/*
 * Computes the play destination on the view model's IO scope through PlayContentDestinationAction,
 * waits for it, then sets it on the view model's destination LiveData.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import kotlinx.coroutines.async

class PlayContentsListStartLocallyAction(
    private val viewModel: AbstractContentDetailViewModel,
    private val ocsPlayerContentsList: List<OcsPlayerContent>,
    private val playContentUseCase: PlayContentUseCase
) {

    suspend operator fun invoke() {
        val destination = viewModel.ioScope.async {
            PlayContentDestinationAction(
                viewModel,
                ocsPlayerContentsList,
                playContentUseCase,
            ).invoke()
        }.await()
        // This assignment runs in the calling coroutine after await, not in the IO scope.
        viewModel._destinationLiveData.value = destination
    }
}

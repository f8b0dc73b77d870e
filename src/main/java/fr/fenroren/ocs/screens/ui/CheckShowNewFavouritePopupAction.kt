/*
 * Reads the never-show-again flag for the new-favourite popup on the view model's IO scope, then
 * publishes its negation to the view model's popup LiveData.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.popups.GetNewFavouriteNeverShowAgainUseCase
import kotlinx.coroutines.async

class CheckShowNewFavouritePopupAction(
    private val viewModel: AbstractContentDetailViewModel,
    private val getNewFavouriteNeverShowAgainUseCase: GetNewFavouriteNeverShowAgainUseCase,
) {

    suspend operator fun invoke() {
        val neverShowAgain = viewModel.ioScope.async {
            NeverShowAgainAction(
                getNewFavouriteNeverShowAgainUseCase
            )()
        }.await()
        // This runs in the calling coroutine after await, not in the IO scope.
        viewModel._showNewFavouritePopupLiveData.value = !neverShowAgain
    }
}

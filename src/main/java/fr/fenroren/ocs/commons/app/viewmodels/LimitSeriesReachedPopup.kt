/*
 * Fetches the series error text and the series-warning message on the IO scope, then hands both,
 * with the episode count, to a limit-reached popup generator.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.models.MessageKey
import kotlinx.coroutines.async

internal suspend fun limitSeriesReachedPopup(
    viewModel: DownloadPopupViewModel,
    episodeCount: Int,
    navigationListener: DownloadPopupViewModel.NavigationListener,
    uiLiveDataHolder: UiLiveDataHolder,
) {
    // Each async is awaited at once, so the two fetches run one after the other, not in parallel.
    val errorMessage = viewModel.ioScope.async {
        viewModel.fetchSeriesErrorMessage()
    }.await()
    val warningMsg = viewModel.ioScope.async {
        viewModel.getMessageUseCase.execute(
            MessageKey.DOWNLOAD_ADD_SERIE_WARNING,
            "",
            viewModel.NO_MESSAGE
        )
    }.await()
    uiLiveDataHolder.popupGeneratorLiveData.value =
        ShowLimitSeriesReachedPopupGenerator(viewModel, episodeCount, errorMessage, warningMsg, navigationListener)
}

/*
 * Connects an OcsDownloadSupervisor to the screen's view model. Error listeners come from view
 * model use cases, and their dismiss listeners act on the download button view model. The function
 * then registers a download listener, stores a closure that removes it later, and seeds the global
 * download percent from an empty update list.
 */
package fr.fenroren.ocs.screens

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor

import kotlinx.coroutines.CoroutineScope

/**
 * Initialize the [OcsDownloadSupervisor] and its dependencies
 */
internal suspend fun CoroutineScope.initOcsDownloadSupervisor(viewModel: ScreenViewModel,
                                                             ocsDownloadSupervisor: OcsDownloadSupervisor,
                                                             uiLiveDataHolder: UiLiveDataHolder,
                                                             downloadButtonViewModel: DownloadButtonViewModel) {
    // Set OcsDownloadSupervisor errors listener
    ocsDownloadSupervisor.setDownloadErrorListener(
        viewModel.createDownloadErrorListenerUseCase.execute(
            uiLiveDataHolder, viewModel.ioScope, viewModel.mainScope,
            DownloadErrorDismissListener(
                downloadButtonViewModel)))
    // Unlike the download error listener, this one also receives the view model's platforms and a
    // retry listener bound to uiLiveDataHolder.
    ocsDownloadSupervisor.setOcsErrorListener(
        viewModel.createOcsErrorListenerUseCase.execute(
            uiLiveDataHolder, viewModel.platforms, viewModel.ioScope, viewModel.mainScope,
            OcsErrorDismissListener(downloadButtonViewModel),
            RetryDownloadListenerImpl(uiLiveDataHolder)))

    // Only registration happens here; detaching is left to the closure stored next.
    ocsDownloadSupervisor.addDownloadListener(
        viewModel.getDownloadListener(ocsDownloadSupervisor))

    // The lambda reads viewModel.downloadListener when invoked, not now, and removes nothing if it
    // is null then.
    viewModel.clearDownloadListenerJob = {
        viewModel.downloadListener?.let { ocsDownloadSupervisor.removeDownloadListener(it) }
    }

    // Set current global download percent value
    viewModel._globalDownloadPercentLiveData.value =
        ocsDownloadSupervisor.getGlobalDownloadPercent(emptyList<DownloadUpdate>())
}

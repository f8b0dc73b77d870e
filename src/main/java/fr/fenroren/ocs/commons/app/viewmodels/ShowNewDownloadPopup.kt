/*
 * Decides whether to show the new-download popup. It reads the never-show-again flag and the
 * download-added message on ioScope. Unless the flag is set, it publishes a generator that builds
 * the popup once given an Activity. The popup's listener sends its settings action to
 * redirectToLoginDestination and saves the never-show-again choice in the background.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.commons.app.ui.popups.PopupNewDownload
import fr.fenroren.ocs.core.models.MessageKey
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class ShowNewDownloadPopup(
    private val viewModel: DownloadPopupViewModel,
    private val navigationListener: DownloadPopupViewModel.NavigationListener,
    private val uiLiveDataHolder: UiLiveDataHolder
) {
    suspend fun run() {
        val popupNeverShowAgain = viewModel.ioScope.async {
            viewModel.getNewDownloadNeverShowAgainUseCase.execute()
        }.await()

        // The message is fetched even when the popup will be skipped, because both lookups finish
        // before the flag is checked.
        val descriptionMessage = viewModel.ioScope.async {
            viewModel.getMessageUseCase.execute(
                MessageKey.DOWNLOAD_ADDED_PROGRAM,
                "",
                viewModel.NO_MESSAGE)
        }.await()

        if (!popupNeverShowAgain) {
            uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
                override fun generate(activity: Activity): Popup = viewModel.popupFactory.createPopupNewDownload(
                    activity,
                    if (descriptionMessage.body == viewModel.NO_MESSAGE) {
                        activity.getString(R.string.popup_new_download_message)
                    } else {
                        descriptionMessage.body
                    },
                    object : PopupNewDownload.Listener {
                        override fun redirectToSettings() {
                            navigationListener.redirectToLoginDestination()
                        }

                        override fun setNeverShowAgain(neverShowAgain: Boolean) {
                            // Launched without being awaited, so the popup does not wait for the
                            // choice to be saved.
                            viewModel.ioScope.launch {
                                viewModel.setNewDownloadNeverShowAgainUseCase.execute(neverShowAgain)
                            }
                        }
                    })
            }
        }
    }
}

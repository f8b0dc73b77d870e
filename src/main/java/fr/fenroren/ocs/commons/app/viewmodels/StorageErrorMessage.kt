/*
 * Looks up the storage-space error message and returns it unchanged, passing the same NO_MESSAGE
 * marker that ShowNewDownloadPopup compares a returned body against.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import fr.fenroren.ocs.core.models.Message
import fr.fenroren.ocs.core.models.MessageKey

private class StorageErrorMessage (
    private val viewModel: DownloadPopupViewModel
) {
    suspend fun run():Message {
        val message = viewModel.getMessageUseCase.execute(
            MessageKey.STORAGE_SPACE_ERROR,
            "",
            viewModel.NO_MESSAGE)

        return message
    }
}

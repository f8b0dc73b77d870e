/*
 * Whenever the error dialog is dismissed, by any means, marks the pending download request as
 * responded on the shared download button view model.
 */
package fr.fenroren.ocs.screens

import android.content.DialogInterface
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel

internal class DownloadErrorDismissListener(
    private val downloadButtonViewModel: DownloadButtonViewModel) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        downloadButtonViewModel.notifyDownloadRequestResponded()
    }
}

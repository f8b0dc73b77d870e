package fr.fenroren.ocs.screens

import android.content.DialogInterface
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel

internal class OcsErrorDismissListener(
    private val downloadButtonViewModel: DownloadButtonViewModel) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // Same as DownloadErrorDismissListener: any dismissal marks the request as responded.
        downloadButtonViewModel.notifyDownloadRequestResponded()
    }
}

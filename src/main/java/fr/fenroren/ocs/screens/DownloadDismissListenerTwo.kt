package fr.fenroren.ocs.screens

import android.content.DialogInterface
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel

internal class DownloadDismissListenerTwo(
    private val downloadButtonViewModel: DownloadButtonViewModel) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // Same as DownloadDismissListenerOne: any dismissal marks the request as responded.
        downloadButtonViewModel.notifyDownloadRequestResponded()
    }
}

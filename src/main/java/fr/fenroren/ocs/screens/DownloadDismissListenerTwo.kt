package fr.fenroren.ocs.screens

import android.content.DialogInterface

internal class DownloadDismissListenerTwo(
    private val downloadButtonViewModel: DownloadButtonViewModel) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // Same as DownloadDismissListenerOne: any dismissal marks the request as responded.
        downloadButtonViewModel.notifyDownloadRequestResponded()
    }
}

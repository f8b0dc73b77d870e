package fr.fenroren.ocs.screens

import android.content.DialogInterface

internal class DownloadDismissListenerOne(
    private val downloadButtonViewModel: DownloadButtonViewModel) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // Fires on every dismissal, including cancel, so the request always counts as answered.
        downloadButtonViewModel.notifyDownloadRequestResponded()
    }
}

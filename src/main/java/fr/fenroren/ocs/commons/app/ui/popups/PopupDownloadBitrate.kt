/*
 * Shows a single-choice dialog of download bitrate labels with the entry at selectedPosition
 * preselected. Tapping an entry hands that DownloadBitrate to the listener and closes the dialog.
 * The AlertDialog is only built in show(), so before that dismiss, cancel and setCancelable do
 * nothing and isShowing returns false.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context

import androidx.appcompat.app.AlertDialog

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.core.models.configuration.DownloadBitrate

class PopupDownloadBitrate(
    private val context: Context,
    private val title: String,
    private val downloadBitrateList: List<DownloadBitrate>,
    private val selectedPosition: Int,
    private val listener: DownloadBitrateDialogListener
) : Popup {

    private var alertDialog: AlertDialog? = null

    override fun show() {
        val builder = AlertDialog.Builder(context, R.style.MaterialThemeDialog)
        builder.setTitle(title)
        // The click index i lines up with downloadBitrateList because the labels are mapped in
        // list order.
        builder.setSingleChoiceItems(downloadBitrateList.map { it.label }.toTypedArray(), selectedPosition) { di, i ->
            val downloadBitrate = downloadBitrateList[i]
            listener.onSelect(downloadBitrate)
            di.dismiss()
        }
        alertDialog = builder.create()
            .also { it?.show() }
    }

    override fun dismiss() {
        alertDialog?.dismiss()
    }

    override fun setCancelable(cancelable: Boolean) {
        alertDialog?.setCancelable(cancelable)
    }

    override fun isShowing(): Boolean = alertDialog?.isShowing ?: false

    override fun cancel() {
        alertDialog?.cancel()
    }
}

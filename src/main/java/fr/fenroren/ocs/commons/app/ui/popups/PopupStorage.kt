/*
 * Warns about storage before a download: prepareLayout turns free-space percentages into a title,
 * message, progress bar drawable and two bar levels, and the redirect button forwards its click
 * before dismissing.
 */
package fr.fenroren.ocs.commons.app.ui.popups

import android.content.Context
import android.view.View
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.ui.components.FontButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger

import kotlin.math.max

class PopupStorage(context: Context, logger: Logger) : AbstractPopup(context, logger, R.layout.view_popup_storage) {

    override fun initUI() {
        dialog.findViewById<View>(R.id.popup_footer)?.setOnClickListener { dismiss() }
    }

    fun prepareLayout(freePercentBeforeDownload: Float,
                      freePercentAfterDownload: Float,
                      errorMessage: String,
                      warningMessage: String,
                      onClickListener: View.OnClickListener) {
        // Full means exactly zero percent free after the download; any positive value, such as
        // 0.5, gets the almost-full title, message and drawable.
        val storageFull: Boolean = freePercentAfterDownload == 0.0F
        val title: String = context.getString(if (storageFull) R.string.popup_limit_storage_full else R.string.popup_limit_storage_almost_full)
        val message = if (storageFull) errorMessage else warningMessage
        val progressDrawable: Int = if (storageFull) R.drawable.progress_storage_full else R.drawable.progress_storage_almost_full
        dialog.findViewById<FontTextView>(R.id.popup_title)?.text = title
        dialog.findViewById<FontTextView>(R.id.popup_message).text = message
        val popupStorageProgress = dialog.findViewById<ProgressBar>(R.id.popup_storage_progress)
        popupStorageProgress.progressDrawable = ContextCompat.getDrawable(context, progressDrawable)
        // The bars show used space: the secondary level is usage before the download and the
        // primary is usage after it. With 12.7 and 3.4 free, toInt truncates to 12 and 3, giving
        // 88 and 97; a free value above 100 is clamped to 0.
        popupStorageProgress.secondaryProgress = max(0, 100 - freePercentBeforeDownload.toInt())
        popupStorageProgress.progress = max(0, 100 - freePercentAfterDownload.toInt())
        dialog.findViewById<FontButton>(R.id.popup_limit_redirect_button)?.setOnClickListener {
            onClickListener.onClick(it)
            dismiss()
        }
    }
}

/*
 * Shows a bottom sheet with cancel, pause and resume actions for a download. The constructor
 * inflates the layout and keeps the three action views; showActions picks which ones are visible,
 * binds their clicks to the given supervisor and content, then opens the sheet.
 */
package fr.fenroren.ocs.commons.app.ui.components

import android.content.Context
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

class DownloadBottomSheetDialog(context: Context) : BottomSheetDialog(context, R.style.DownloadSheetDialogTheme) {

    private val LOG_TAG: String = DownloadBottomSheetDialog::class.java.name

    enum class Actions {
        CANCEL,
        PAUSE,
        RESUME
    }

    private val actionCancelView: View
    private val actionPauseView: View
    private val actionResumeView: View

    init {
        // Inflated without a parent; the lookups below fill non-null fields, so the layout needs
        // all three ids.
        val view = View.inflate(context, R.layout.layout_download_bottom_sheet, null)

        setContentView(view)

        actionCancelView = view.findViewById(R.id.download_bottom_sheet_cancel)
        actionPauseView  = view.findViewById(R.id.download_bottom_sheet_pause)
        actionResumeView = view.findViewById(R.id.download_bottom_sheet_resume)
    }

    fun showActions(actions: List<Actions>, ocsDownloadSupervisor: OcsDownloadSupervisor, ocsPlayerContent: OcsPlayerContent) {
        // Everything is hidden first so only the listed actions show; an empty list opens a sheet
        // with no actions.
        actionCancelView.visibility = View.GONE
        actionPauseView.visibility = View.GONE
        actionResumeView.visibility = View.GONE

        actions.forEach {
            when (it) {
                Actions.CANCEL -> actionCancelView.visibility = View.VISIBLE
                Actions.PAUSE -> actionPauseView.visibility = View.VISIBLE
                Actions.RESUME -> actionResumeView.visibility = View.VISIBLE
            }
        }

        // Listeners are replaced on every call, so they act on the latest supervisor and content
        // passed in.
        actionCancelView.setOnClickListener {
            ocsDownloadSupervisor.deleteDownload(ocsPlayerContent.contentId ?: "")
            dismiss()
        }
        // No content id is passed here, so pause and resume go through the supervisor as a whole.
        actionPauseView.setOnClickListener {
            ocsDownloadSupervisor.pauseDownloads()
            dismiss()
        }
        actionResumeView.setOnClickListener {
            ocsDownloadSupervisor.resumeDownloads()
            dismiss()
        }
        show()
    }
}

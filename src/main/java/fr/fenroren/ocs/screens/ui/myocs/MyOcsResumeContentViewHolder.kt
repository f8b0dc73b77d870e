/*
 * Binds one resume MyOcsContent into a list row: an optional corner icon, a title, an optional
 * subtitle, a picture and a progress bar, then a click handler. It follows the same steps as the
 * favourite row with its own view ids, plus the progress step. Its listener comes from
 * MyOcsResumeContentsAdapter through setOnSelectionListener, and without one a tap only logs an
 * error.
 */
package fr.fenroren.ocs.screens.ui.myocs

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder

import kotlin.math.roundToInt

class MyOcsResumeContentViewHolder(
    itemView: View,
    private val imageLoaderHelper: ImageLoaderHelper,
    private var highLeftIconsHolder: HighLeftIconsHolder?,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {

    private var contentSelectionListener: MyOcsResumeContentsAdapter.ContentSelectionListener? =
        null

    private val LOG_TAG: String = MyOcsResumeContentViewHolder::class.java.name

    fun setOnSelectionListener(contentSelectionListener: MyOcsResumeContentsAdapter.ContentSelectionListener?) {
        this.contentSelectionListener = contentSelectionListener
    }

    fun bindView(content: MyOcsContent) {
        // Only the first highLeftIcon entry is used. A null holder gives -1, which sends the row
        // down the hidden-icon branch.
        val highLeftIconResourceId =
            highLeftIconsHolder?.getHighLeftIconResourceId(content.highLeftIcon.firstOrNull() ?: "")
                ?: -1

        // Both branches set visibility, so a reused row never keeps a stale icon.
        if (highLeftIconResourceId != -1) {
            val highLeftIconView =
                itemView.findViewById<ImageView>(R.id.content_myocs_resume_high_left_icon)
            highLeftIconView.setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    highLeftIconResourceId
                )
            )
            highLeftIconView.visibility = View.VISIBLE
        } else {
            val highLeftIconView =
                itemView.findViewById<ImageView>(R.id.content_myocs_resume_high_left_icon)
            highLeftIconView.visibility = View.GONE
        }

        itemView.findViewById<FontTextView>(R.id.content_myocs_resume_title).text = content.title
        if (content.subTitle.isNotBlank()) {
            itemView.findViewById<FontTextView>(R.id.content_myocs_resume_subtitle).apply {
                text = content.subTitle
                visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<FontTextView>(R.id.content_myocs_resume_subtitle).visibility =
                View.GONE
        }
        imageLoaderHelper.loadImage(
            content.imageUrl,
            itemView.findViewById(R.id.content_myocs_resume_picture)
        )

        // position is rounded to the nearest whole number and passed to the bar unchanged. For
        // example, 42.6 becomes 43 and shows the bar, while 0.4 becomes 0 and hides it.
        val progress = content.position.roundToInt()
        val progressBar = itemView.findViewById<ProgressBar>(R.id.content_myocs_resume_progress)
        if (progress > 0) {
            progressBar.visibility = View.VISIBLE
            progressBar.progress = progress
        } else {
            // INVISIBLE rather than GONE keeps the bar's space in the layout when there is no
            // progress.
            progressBar.visibility = View.INVISIBLE
        }

        // adapterPosition is read when the row is tapped, not when it was bound, and can be
        // RecyclerView.NO_POSITION after removal.
        itemView.setOnClickListener { view ->
            contentSelectionListener?.let {
                it.onSelectContent(content, adapterPosition)
            } ?: run {
                logger.e(
                    LOG_TAG,
                    "myOcsContent::onClickListener::onSelectContent::no listener to notify"
                )
            }
        }
    }
}

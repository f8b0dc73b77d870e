/*
 * Fills one list row from an OverviewContent: two corner icons, the title, an optional subtitle
 * and info line, a picture and a click handler. The icon holders given at construction turn the
 * first icon key into a drawable id. The selection listener is set separately and is read only
 * when the row is clicked.
 */
package fr.fenroren.ocs.screens.ui.contentslist

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class ContentInListViewHolder(
    itemView: View,
    private val imageLoaderHelper: ImageLoaderHelper,
    private var highLeftIconsHolder: HighLeftIconsHolder?,
    private var highRightIconsHolder: HighRightIconsHolder?,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {

    private var contentSelectionListener: ContentsListAdapter.ContentSelectionListener? = null

    fun setOnSelectionListener(contentSelectionListener: ContentsListAdapter.ContentSelectionListener?) {
        this.contentSelectionListener = contentSelectionListener
    }

    /**
     * Lint's resource-type check is silenced because the icon ids arrive from the holders as plain
     * Ints.
     */
    @SuppressLint("ResourceType")
    fun bindView(content: OverviewContent) {
        // Only the first left-icon key is used, with an empty key when there is none; -1 means no
        // icon and is also used when no holder was given. Example: with no holder, leftIconResId
        // is -1, so the icon becomes INVISIBLE and keeps its space, and the layout does not shift.
        val leftIconResId = highLeftIconsHolder?.getHighLeftIconResourceId(content.highLeftIcon.getOrElse(0) { "" }) ?: -1
        if(leftIconResId != -1) {
            itemView.findViewById<ImageView>(R.id.content_in_list_high_left_icon).setImageDrawable(ContextCompat.getDrawable(itemView.context, leftIconResId))
            itemView.findViewById<ImageView>(R.id.content_in_list_high_left_icon).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.content_in_list_high_left_icon).visibility = View.INVISIBLE
        }
        // Same lookup for the right corner, using the first right-icon key.
        val rightIconResId = highRightIconsHolder?.getHighRightIconResourceId(content.highRightIcon.getOrElse(0) { "" }) ?: -1
        if (rightIconResId != -1) {
            itemView.findViewById<ImageView>(R.id.content_in_list_high_right_icon).setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    rightIconResId
                )
            )
            itemView.findViewById<ImageView>(R.id.content_in_list_high_right_icon).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.content_in_list_high_right_icon).visibility = View.INVISIBLE
        }
        itemView.findViewById<FontTextView>(R.id.content_in_list_title).text = content.title
        with(itemView.findViewById<FontTextView>(R.id.content_in_list_subtitle)) {
            // Only an exactly empty subtitle collapses the view; a subtitle of only whitespace is
            // still shown, and lowRightInfo below follows the same rule.
            if (content.subTitle == "") {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = content.subTitle
            }
        }
        with(itemView.findViewById<FontTextView>(R.id.content_in_list_subinfo)) {
            if(content.lowRightInfo.isNotEmpty()) {
                visibility = View.VISIBLE
                text = content.lowRightInfo
            } else {
                visibility = View.GONE
            }
        }
        imageLoaderHelper.loadImage(
            content.imageUrl,
            itemView.findViewById<ImageView>(R.id.content_in_list_picture)
        )
        // Each bind replaces the previous listener, so a click always reports this content.
        // adapterPosition is read at click time, so it reflects moves since binding, and it can be
        // RecyclerView.NO_POSITION while the row is being removed.
        itemView.setOnClickListener {
            logger.d(LOG_TAG, "click on ${content.title}")
            if(contentSelectionListener != null) {
                contentSelectionListener?.onSelectContent(content, adapterPosition)
            } else {
                logger.e(
                    LOG_TAG,
                    "replayContent::onClickListener::onSelectContent::no listener to notify"
                )
            }
        }
    }
    private val LOG_TAG = ContentInListViewHolder::class.java.name

}

/*
 * Fills one RecyclerView row from an OverviewContent: corner icons, title, optional subtitle and
 * low-right info, picture, and a click handler. The selection listener is stored separately
 * through setOnSelectionListener and only read when the row is tapped, so it can be set before or
 * after bindView. Because rows are recycled, each branch sets visibility explicitly so nothing
 * from a previously bound item lingers.
 */
package fr.fenroren.ocs.screens.ui.custom.userCustomContents.sections

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder
import fr.fenroren.ocs.screens.ui.replay.userCustomContents.sections.CustomContentsAdapter

class CustomContentViewHolder(
    itemView: View,
    private val imageLoaderHelper: ImageLoaderHelper,
    private var highLeftIconsHolder: HighLeftIconsHolder?,
    private var highRightIconsHolder: HighRightIconsHolder?,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {

    /**
     * This stays null until setOnSelectionListener is called, and a tap with no listener is only
     * logged.
     */
    private var customContentSelectionListener: CustomContentsAdapter.CustomContentSelectionListener? =
        null
    private val LOG_TAG = CustomContentViewHolder::class.java.name

    fun setOnSelectionListener(customContentSelectionListener: CustomContentsAdapter.CustomContentSelectionListener?) {
        this.customContentSelectionListener = customContentSelectionListener
    }

    fun bindView(customContent: OverviewContent) {
        // Uses the first high-left icon name, or an empty string when that list is empty. -1
        // stands for no icon, whether the holder is null or returns -1, and then the view is
        // hidden.
        val highLeftIconResourceId = highLeftIconsHolder?.getHighLeftIconResourceId(customContent.highLeftIcon.getOrElse(0) { "" })
            ?: -1
        if (highLeftIconResourceId != -1) {
            val highLeftIcon = itemView.findViewById<ImageView>(R.id.content_custom_high_left_icon)
            highLeftIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context,
                highLeftIconResourceId))
            highLeftIcon.visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.content_custom_high_left_icon).visibility = View.GONE
        }

        // This is the same lookup as the left icon, using the first high-right icon name.
        val highRightIconResourceId = highRightIconsHolder?.getHighRightIconResourceId(customContent.highRightIcon.getOrElse(0) { "" })
            ?: -1
        if (highRightIconResourceId != -1) {
            val highRightIcon =
                itemView.findViewById<ImageView>(R.id.content_custom_high_right_icon)
            highRightIcon.setImageDrawable(
                ContextCompat.getDrawable(itemView.context,
                    highRightIconResourceId)
            )
            highRightIcon.visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.content_custom_high_right_icon).visibility = View.GONE
        }

        itemView.findViewById<FontTextView>(R.id.content_custom_title).text = customContent.title
        // A blank subtitle, including a whitespace-only one, hides the view instead of leaving an
        // empty line.
        if (customContent.subTitle.isNotBlank()) itemView.findViewById<FontTextView>(R.id.content_custom_subtitle).apply {
            text = customContent.subTitle
            visibility = View.VISIBLE
        } else itemView.findViewById<FontTextView>(R.id.content_custom_subtitle).visibility = View.GONE

        if (customContent.lowRightInfo.isNotBlank()) itemView.findViewById<FontTextView>(R.id.content_custom_subinfo).apply {
            text = customContent.lowRightInfo
            visibility = View.VISIBLE
        } else itemView.findViewById<FontTextView>(R.id.content_custom_subinfo).visibility = View.GONE

        // The image goes into the picture view, and how and when it arrives is up to
        // ImageLoaderHelper.
        imageLoaderHelper.loadImage(
            customContent.imageUrl,
            itemView.findViewById<ImageView>(R.id.content_custom_picture)
        )
        // The click listener is replaced on each bind, and the lambda captures this item, so a tap
        // reports the content last bound here.
        itemView.setOnClickListener {
            customContentSelectionListener?.run {
                // adapterPosition is read at tap time, so it reflects the current adapter position
                // rather than the one at bind time.
                onSelectCustomContent(customContent, adapterPosition)
            } ?: logger.e(
                LOG_TAG,
                "customContent::onClickListener::onSelectContent::no listener to notify"
            )
        }
    }
}

/*
 * Fills one additional-content row of a RecyclerView from an AdditionalContentSet and one of its
 * AdditionalContent items, and reports taps on that row. The adapter builds the holder with the
 * image loader, icon holders and logger, and hands it the selection listener before any binding.
 * bindView then runs each time the row is used for an item. Every optional element is shown or
 * hidden on every bind, so a recycled row never keeps an icon, subtitle, info text or play button
 * from the item it showed before.
 */
package fr.fenroren.ocs.screens.ui.additionalcontents

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContent
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

/**
 * Either icon holder may be null; in that case the matching high icon is hidden on every bind.
 */
class AdditionalContentViewHolder(

        itemView: View,
        private val imageLoaderHelper: ImageLoaderHelper,
        private var highLeftIconsHolder: HighLeftIconsHolder?,
        private var highRightIconsHolder: HighRightIconsHolder?,
        val logger: Logger
        ) : RecyclerView.ViewHolder(itemView) {

    /**
     * Tag for the error logged when the row is tapped with no listener set.
     */
    private val LOG_TAG = AdditionalContentViewHolder::class.java.name

    /**
     * Stays null until set; a tap with no listener only logs an error.
     */
    private var additionalContentSelectionListener: AdditionalContentSetsAdapter.AdditionalContentSelectionListener? = null

    fun setOnSelectionListener(additionalContentSelectionListener: AdditionalContentSetsAdapter.AdditionalContentSelectionListener?) {
        this.additionalContentSelectionListener = additionalContentSelectionListener
    }

    /**
     * Called for each position the adapter binds. Views are looked up by id on every call, and
     * each branch sets visibility in both directions because the same row view is reused for other
     * items.
     */
    fun bindView(additionalContentSet: AdditionalContentSet, additionalContent: AdditionalContent) {

        // Set content high left icon
        val highLeftIconResId = highLeftIconsHolder?.getHighLeftIconResourceId(additionalContent.highLeftIcon.getOrElse(0) { "" }) ?: -1
        // -1 means no icon. It comes either from the holder's lookup or from a null icon holder.
        // Only the first highLeftIcon entry is looked up, and an empty one passes a default value
        // instead.
        if (highLeftIconResId != -1) {
            itemView.findViewById<ImageView>(R.id.additional_content_high_left_icon).setImageDrawable(ContextCompat.getDrawable(itemView.context, highLeftIconResId))
            itemView.findViewById<ImageView>(R.id.additional_content_high_left_icon).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.additional_content_high_left_icon).visibility = View.GONE
        }

        // Set content high right icon
        val highRightIconResId = highRightIconsHolder?.getHighRightIconResourceId(additionalContent.highRightIcon.getOrElse(0) { "" }) ?: -1
        // The right icon follows the same rule as the left one: one lookup on the first
        // highRightIcon entry, and -1 hides the view.
        if (highRightIconResId != -1) {
            itemView.findViewById<ImageView>(R.id.additional_content_high_right_icon)
                    .setImageDrawable(ContextCompat.getDrawable(itemView.context, highRightIconResId))
            itemView.findViewById<ImageView>(R.id.additional_content_high_right_icon).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.additional_content_high_right_icon).visibility = View.GONE
        }

        // Set title
        itemView.findViewById<FontTextView>(R.id.additional_content_title).text = additionalContent.title

        // Set sub title
        if (additionalContent.subTitle.isNotBlank()) {
            // A blank subtitle, such as one made only of spaces, counts as absent. GONE collapses
            // the view so the layout closes the gap.
            itemView.findViewById<FontTextView>(R.id.additional_content_subtitle).text = additionalContent.subTitle
            itemView.findViewById<FontTextView>(R.id.additional_content_subtitle).visibility = View.VISIBLE
        } else {
            itemView.findViewById<FontTextView>(R.id.additional_content_subtitle).visibility = View.GONE
        }


        // Set low right info
        if (additionalContent.lowRightInfo.isNotBlank()) {
            // Blank low right info is hidden the same way as a blank subtitle.
            itemView.findViewById<FontTextView>(R.id.additional_content_subinfo).text = additionalContent.lowRightInfo
            itemView.findViewById<FontTextView>(R.id.additional_content_subinfo).visibility = View.VISIBLE
        } else {
            itemView.findViewById<FontTextView>(R.id.additional_content_subinfo).visibility = View.GONE
        }

        // Set image
        imageLoaderHelper.loadImage(additionalContent.imageUrl, itemView.findViewById(R.id.additional_content_picture))


        // Set play button visible or not
        val playButton = itemView.findViewById<ImageView>(R.id.additional_content_play_button)
        // The play button depends on isPlayable alone.
        if (additionalContent.isPlayable) {
            playButton.visibility = View.VISIBLE
        } else {
            playButton.visibility = View.GONE
        }

        // Set onClickListener
        itemView.setOnClickListener {
            // The listener is read at tap time, and the lambda captures this bind's set and
            // content. A later bindView replaces the click listener, so a tap always reports the
            // item currently shown.
            if (additionalContentSelectionListener != null) {
                additionalContentSelectionListener
                        ?.onSelectAdditionalContent(additionalContentSet,
                                additionalContent)
            } else {
                logger.e(LOG_TAG,
                        "additionalContent::onClickListener::onSelectAdditionalContent::no listener to notify")
            }
        }
    }
}

/*
 * Fills one replay item view from an OverviewContent: optional top-left and top-right badge icons
 * resolved through the icon holders, a title, an optional subtitle, optional low-right info, and a
 * picture loaded through the image loader. The adapter creates the holder and sets the selection
 * listener once. bindView then runs for every item shown and reattaches a click handler that
 * reports the content, its parent section and the current adapter position. Every optional element
 * is explicitly shown or hidden on each bind, because a recycled view keeps whatever state the
 * previous item left.
 */
package fr.fenroren.ocs.screens.ui.replay.replaySections

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.replay.ReplaySection
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class ReplayContentViewHolder(
    itemView: View,
    private val imageLoaderHelper: ImageLoaderHelper,
    private var highLeftIconsHolder: HighLeftIconsHolder?,
    private var highRightIconsHolder: HighRightIconsHolder?,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null until setOnSelectionListener is called; a click with no listener only logs an error.
     */
    private var replayContentSelectionListener: ReplaySectionsAdapter.ReplayContentSelectionListener? =
        null
    private val LOG_TAG = ReplayContentViewHolder::class.java.name

    fun setOnSelectionListener(replayContentSelectionListener: ReplaySectionsAdapter.ReplayContentSelectionListener?) {
        this.replayContentSelectionListener = replayContentSelectionListener
    }

    /**
     * Bind the replaySection item to the recyclerView item view
     *
     * @param replayContent content bind to the recyclerView item view
     * @param replaySection parent replay category
     */
    fun bindView(
        replayContent: OverviewContent,
        replaySection: ReplaySection?
    ) {
        // Only the first icon key is used, and an empty list yields "" as the key. A null holder
        // gives -1, so with no left icon holder this badge is always hidden.
        val highLeftIconResourceId = highLeftIconsHolder?.getHighLeftIconResourceId(
            replayContent.highLeftIcon.getOrElse(0) { "" })
            ?: -1

        if (highLeftIconResourceId != -1) {
            itemView.findViewById<ImageView>(R.id.content_replay_high_left_icon)
                .setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, highLeftIconResourceId)
                )
            itemView.findViewById<ImageView>(R.id.content_replay_high_left_icon)
                .visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.content_replay_high_left_icon)
                .visibility = View.GONE
        }

        val highRightIconResourceId = highRightIconsHolder?.getHighRightIconResourceId(
            replayContent.highRightIcon.getOrElse(0) { "" })
            ?: -1
        if (highRightIconResourceId != -1) {
            itemView.findViewById<ImageView>(R.id.content_replay_high_right_icon)
                .setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, highRightIconResourceId)
                )
            itemView.findViewById<ImageView>(R.id.content_replay_high_right_icon)
                .visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.content_replay_high_right_icon)
                .visibility = View.GONE
        }

        // The title is set on every bind, even when empty, so it never keeps a previous item's
        // text.
        itemView.findViewById<FontTextView>(R.id.content_replay_title).text =
            replayContent.title

        // isNotBlank treats whitespace-only text such as "  " as absent. The old text stays in the
        // hidden view but is not seen.
        if (replayContent.subTitle.isNotBlank()) {
            itemView.findViewById<FontTextView>(R.id.content_replay_subtitle).text =
                replayContent.subTitle
            itemView.findViewById<FontTextView>(R.id.content_replay_subtitle).visibility = View.VISIBLE
        } else {
            itemView.findViewById<FontTextView>(R.id.content_replay_subtitle).visibility = View.GONE
        }

        if (replayContent.lowRightInfo.isNotBlank()) {
            itemView.findViewById<FontTextView>(R.id.content_replay_subinfo).text =
                replayContent.lowRightInfo
            itemView.findViewById<FontTextView>(R.id.content_replay_subinfo).visibility = View.VISIBLE
        } else {
            itemView.findViewById<FontTextView>(R.id.content_replay_subinfo).visibility = View.GONE
        }

        imageLoaderHelper.loadImage(
            replayContent.imageUrl,
            itemView.findViewById(R.id.content_replay_picture)
        )

        // The handler is replaced on every bind so it captures this item's content.
        // adapterPosition is read at click time rather than bind time, so it reflects moves made
        // since binding.
        itemView.setOnClickListener {
            replayContentSelectionListener?.let {
                it.onSelectReplayContent(
                    replayContent,
                    replaySection,
                    adapterPosition
                )
            } ?: run {
                logger.e(LOG_TAG, "replayContent::onClickListener::onSelectContent::no listener to notify")
            }
        }
    }
}

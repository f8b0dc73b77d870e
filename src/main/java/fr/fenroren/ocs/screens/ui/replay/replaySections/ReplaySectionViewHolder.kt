/*
 * Shows one replay section: its title, an optional background image and a horizontal inner list of
 * its contents, or an empty text when it has none. The holder keeps one ReplayContentsAdapter for
 * its whole life and refills it on each bindView call. The selection listener is kept in a field.
 * A title tap reads that field when it happens, while the inner adapter gets it again on every
 * bind. Setting the listener before binding lets both paths see it; with no listener, a title tap
 * is only logged.
 */
package fr.fenroren.ocs.screens.ui.replay.replaySections

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationHorizontalLinearLayout
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.replay.ReplaySection
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder
import fr.fenroren.ocs.screens.ui.replay.replaySections.ReplaySectionsAdapter.ReplayContentSelectionListener

class ReplaySectionViewHolder(
    itemView: View,
    val imageLoaderHelper: ImageLoaderHelper,
    highLeftIconsHolder: HighLeftIconsHolder?,
    highRightIconsHolder: HighRightIconsHolder?,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {
    private val LOG_TAG = ReplaySectionViewHolder::class.java.name
    private var replayContentsListRecyclerView: RecyclerView? = null
    /**
     * Built once per holder and reused across binds, so rebinding to another section replaces its
     * data instead of creating a new adapter; it gets the same icon holders and logger as the
     * holder.
     */
    private val replayContentsAdapter: ReplayContentsAdapter = ReplayContentsAdapter(
        imageLoaderHelper, highLeftIconsHolder, highRightIconsHolder, logger
    )
    /**
     * Kept per holder because RecyclerView stacks every decoration added, so adding one on each
     * rebind would widen the spacing each time the holder is recycled.
     */
    private var isItemDecoratorAdded = false
    /**
     * May stay null; bindView passes whatever is set here to the inner adapter, and title taps
     * then only log an error.
     */
    private var replayContentSelectionListener: ReplayContentSelectionListener? = null

    fun setOnSelectionListener(replayContentSelectionListener: ReplayContentSelectionListener?) {
        this.replayContentSelectionListener = replayContentSelectionListener
    }

    /**
     * Looks up the views on every call rather than caching them, and fills every part of the item
     * in both branches, so nothing from a previously bound section survives recycling.
     */
    fun bindView(replaySection: ReplaySection) {
        replayContentsListRecyclerView =
            itemView.findViewById<View>(R.id.replay_contents_recyclerview) as RecyclerView
        replayContentsListRecyclerView!!.adapter = replayContentsAdapter
        // A fresh horizontal manager is set on each bind and replaces the previous one, which
        // resets the inner list's layout state.
        val linearLayoutManager = LinearLayoutManager(itemView.context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        replayContentsListRecyclerView!!.layoutManager = linearLayoutManager
        if (!isItemDecoratorAdded) {
            isItemDecoratorAdded = true
            // Equal spacing between the horizontal content cards.
            val itemDecoration: RecyclerView.ItemDecoration = SpaceItemDecorationHorizontalLinearLayout(20)
            replayContentsListRecyclerView!!.addItemDecoration(itemDecoration)
        }
        val title = itemView.findViewById<View>(R.id.replay_section_title) as FontTextView
        title.text = replaySection.description
        // An empty section shows the empty text. The click listener, background image and inner
        // contents are cleared, so a recycled holder does not keep the previous section's ones.
        if (replaySection.contents.isEmpty()) {
            (itemView.findViewById<View>(R.id.section_replay_empty_text_view) as FontTextView).visibility =
                View.VISIBLE
            (itemView.findViewById<View>(R.id.replay_section_title_holder) as RelativeLayout)
                .setOnClickListener(null)
            imageLoaderHelper.unload(itemView.findViewById(R.id.replay_section_background_image))
            setupContentsAdapter(replaySection.contents, replaySection)
        } else {
            (itemView.findViewById<View>(R.id.section_replay_empty_text_view) as FontTextView).visibility =
                View.GONE
            (itemView.findViewById<View>(R.id.replay_section_title_holder) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Read at click time, so a listener set after this bind still receives
                        // title taps.
                        if (null != replayContentSelectionListener) {
                            replayContentSelectionListener?.onSelectReplaySection(replaySection)
                        } else {
                            logger.e(
                                LOG_TAG,
                                "replay_section_title_holder::onClickListener::onSelectSection::no listener to notify"
                            )
                        }
                    }
                })
            // A blank URL, empty or only spaces, unloads the view instead, so a recycled holder
            // does not keep showing the last section's background.
            if (replaySection.backgroundimageurl.isNotBlank()) {
                imageLoaderHelper.loadImage(
                    replaySection.backgroundimageurl,
                    itemView.findViewById(R.id.replay_section_background_image)
                )
            } else {
                imageLoaderHelper.unload(itemView.findViewById(R.id.replay_section_background_image))
            }
            setupContentsAdapter(replaySection.contents, replaySection)
        }
    }

    /**
     * Called from both branches, so an empty section still clears the inner adapter's previous
     * contents; the listener is pushed again so the inner adapter tracks the latest one.
     */
    private fun setupContentsAdapter(
        replayContents: List<OverviewContent>,
        replaySection: ReplaySection
    ) {
        replayContentsAdapter.setReplaySection(replaySection)
        replayContentsAdapter.setReplayContents(replayContents)
        replayContentsAdapter.setOnSelectionListener(replayContentSelectionListener)
    }
}

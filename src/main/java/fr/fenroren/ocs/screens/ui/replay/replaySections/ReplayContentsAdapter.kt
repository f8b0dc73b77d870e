package fr.fenroren.ocs.screens.ui.replay.replaySections

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.replay.ReplaySection
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

/**
 * Adapter used to display a replaySection (replay catchup)
 */
class ReplayContentsAdapter(
    private val imageLoaderHelper: ImageLoaderHelper,
    private var highLeftIconsHolder: HighLeftIconsHolder?,
    private var highRightIconsHolder: HighRightIconsHolder?,
    private val logger: Logger
) : RecyclerView.Adapter<ReplayContentViewHolder>() {

    private val LOG_TAG = ReplayContentsAdapter::class.java.name
    /**
     * This listener is handed to holders only in onCreateViewHolder.
     */
    private var replayContentSelectionListener: ReplaySectionsAdapter.ReplayContentSelectionListener? =
        null
    /**
     * Stays null until setReplayContents is called, so the item count is 0 before then.
     */
    private var replayContents: List<OverviewContent>? = null
    private var replaySection: ReplaySection? = null

    /**
     * Holders that already exist keep the listener they were given at creation. Only holders
     * created after this call get the new listener.
     */
    fun setOnSelectionListener(replayContentSelectionListener: ReplaySectionsAdapter.ReplayContentSelectionListener?) {
        this.replayContentSelectionListener = replayContentSelectionListener
    }

    /**
     * Set the replayContents list by the new one then notify adapter
     *
     * @param replayContents replayContents list to apply
     */
    fun setReplayContents(replayContents: List<OverviewContent>) {
        this.replayContents = replayContents

        // Full refresh: every visible row rebinds, with no item-level change animations.
        notifyDataSetChanged()
    }

    /**
     * Set the replaySection for this replay replaySection
     *
     * @param replaySection parent replay section
     */
    fun setReplaySection(replaySection: ReplaySection) {
        // This does not notify the adapter. Rows that are already bound keep the previous section
        // in their click handler until they rebind.
        this.replaySection = replaySection
    }

    /**
     * Create the view holder which contains the content item view
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ReplayContentViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself. The parent is still
        // passed so the layout params are resolved.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_content_replay_section, parent, false)

        return ReplayContentViewHolder(
            view,
            imageLoaderHelper,
            highLeftIconsHolder,
            highRightIconsHolder,
            logger
        ).apply {
            setOnSelectionListener(this@ReplayContentsAdapter.replayContentSelectionListener)
        }
    }

    /**
     * Get all items count of the data set held by the adapter.
     *
     * @return the items count of the data set held by the adapter.
     */
    override fun getItemCount(): Int = replayContents?.size ?: 0

    /**
     * Called by RecyclerView to display the data of a specified position to
     * the item View.
     *
     * @param holder ReplayContentViewHolder which should be updated to represent the
     * content at the given position in the data set.
     * @param position position of the element within the adapter's data set.
     */
    override fun onBindViewHolder(holder: ReplayContentViewHolder, position: Int) {
        // The safe call only guards a null list. A position outside the list still throws.
        replayContents?.get(position)?.let {
            holder.bindView(
                it,
                replaySection
            )
        }
    }
}

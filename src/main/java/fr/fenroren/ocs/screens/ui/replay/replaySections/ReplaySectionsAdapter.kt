/*
 * Feeds a list of replay sections to a RecyclerView, one ReplaySectionViewHolder per section
 * inflated from layout_replay_section. The listener and both icon holders are stored here but only
 * handed to a holder when it is created. They must therefore be set before the list first creates
 * its holders, or existing holders keep the old values. setReplaySections replaces the whole list
 * and refreshes every row.
 */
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

class ReplaySectionsAdapter(
    private val imageLoaderHelper: ImageLoaderHelper,
    private val logger: Logger
) : RecyclerView.Adapter<ReplaySectionViewHolder>() {
    private val LOG_TAG = ReplaySectionsAdapter::class.java.name
    /**
     * Stays null until setReplaySections is called, and the list then shows zero rows.
     */
    private var replaySections: List<ReplaySection>? = null
    private var replayContentSelectionListener: ReplayContentSelectionListener? = null
    private var highLeftIconsHolder: HighLeftIconsHolder? = null
    private var highRightIconsHolder: HighRightIconsHolder? = null

    /**
     * onSelectReplaySection fires on a section title tap, while onSelectReplayContent is passed
     * down through each holder to its inner contents adapter.
     */
    interface ReplayContentSelectionListener {
        fun onSelectReplaySection(replaySection: ReplaySection)
        fun onSelectReplayContent(
            overviewContent: OverviewContent,
            replaySection: ReplaySection?,
            contentPosition: Int
        )
    }

    fun setOnSelectionListener(replayContentSelectionListener: ReplayContentSelectionListener) {
        this.replayContentSelectionListener = replayContentSelectionListener
    }

    fun setReplaySections(replaySections: List<ReplaySection>) {
        this.replaySections = replaySections
        // A full refresh, with no per-item change tracking, so every visible section is rebound.
        notifyDataSetChanged()
    }

    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        this.highLeftIconsHolder = highLeftIconsHolder
    }

    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        this.highRightIconsHolder = highRightIconsHolder
    }

    /**
     * Each new holder takes the listener and icon holders present at this moment; later setter
     * calls do not reach it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplaySectionViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val inflatedView = layoutInflater.inflate(R.layout.layout_replay_section, parent, false)
        val viewHolder = ReplaySectionViewHolder(
            inflatedView,
            imageLoaderHelper,
            highLeftIconsHolder,
            highRightIconsHolder,
            logger
        )
        viewHolder.setOnSelectionListener(replayContentSelectionListener)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return replaySections?.size ?: 0
    }

    override fun onBindViewHolder(holder: ReplaySectionViewHolder, position: Int) {
        // A missing list or a null entry skips binding and leaves the holder's previous contents.
        replaySections?.get(position)?.let {
            holder.bindView(replaySections?.get(position)!!)
        }
    }
}

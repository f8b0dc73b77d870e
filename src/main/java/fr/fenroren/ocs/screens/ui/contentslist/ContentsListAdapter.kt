/*
 * Feeds a list of OverviewContent into ContentInListViewHolder rows through ListAdapter, which
 * compares each submitted list against the previous one. The selection listener and the two icon
 * holders are stored here and passed to each holder when it is created. So they must be set before
 * rows are first created; holders that already exist keep the values they were built with.
 */
package fr.fenroren.ocs.screens.ui.contentslist

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class ContentsListAdapter (
    private val imageLoaderHelper: ImageLoaderHelper,
    private val logger: Logger
    ) :
    ListAdapter<OverviewContent, ContentInListViewHolder>(ContentDiffCallback()) {

    interface ContentSelectionListener {
        fun onSelectContent(overviewContent: OverviewContent, contentPosition: Int)
    }
    private var contentSelectionListener: ContentSelectionListener? = null
    fun setOnSelectionListener(contentSelectionListener: ContentSelectionListener?) {
        this.contentSelectionListener = contentSelectionListener
    }

    private var highLeftIconsHolder: HighLeftIconsHolder? = null
    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        this.highLeftIconsHolder = highLeftIconsHolder
    }

    private var highRightIconsHolder: HighRightIconsHolder? = null
    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        this.highRightIconsHolder = highRightIconsHolder
    }

    /** Create new views (invoked by the layout manager)  */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentInListViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_contents_list, parent, false)
        val holder = ContentInListViewHolder(
            view,
            imageLoaderHelper,
            highLeftIconsHolder,
            highRightIconsHolder,
            logger)
        // The listener is handed over once at creation, since holders are reused and never receive
        // it again from this adapter.
        holder.setOnSelectionListener(contentSelectionListener)
        return holder
    }

    /** Replace the contents of a view (invoked by the layout manager)  */
    override fun onBindViewHolder(
        holder: ContentInListViewHolder,
        position: Int
    ) {
        val overviewContent = getItem(position)
        // A null item is skipped, leaving the holder showing whatever it was bound to before.
        if(overviewContent != null ) {
            holder.bindView(overviewContent)
        }
    }

    /**
     * Both checks use equals, so an item whose fields change counts as one removal plus one
     * insertion, not an in-place update. areContentsTheSame is only called after areItemsTheSame
     * returned true, so it always returns true.
     */
    private class ContentDiffCallback : DiffUtil.ItemCallback<OverviewContent>() {

        override fun areItemsTheSame(oldItem: OverviewContent, newItem: OverviewContent): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: OverviewContent, newItem: OverviewContent): Boolean {
            return oldItem == newItem
        }
    }


    private val LOG_TAG = ContentsListAdapter::class.java.name
}

/*
 * Feeds a RecyclerView with the additional contents of one AdditionalContentSet.
 * setAdditionalContents stores the set and its list, then triggers a full refresh. Each row holder
 * is built with the shared image loader, icon holders and logger, and gets the current selection
 * listener when it is created. Binding pairs the item at a position with the stored set, so a tap
 * reports both.
 */
package fr.fenroren.ocs.screens.ui.additionalcontents

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContent
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class AdditionalContentsAdapter(private val imageLoaderHelper: ImageLoaderHelper,
                                private var highLeftIconsHolder: HighLeftIconsHolder?,
                                private var highRightIconsHolder: HighRightIconsHolder?,
                                private val logger: Logger
) : RecyclerView.Adapter<AdditionalContentViewHolder>() {

    private val LOG_TAG = AdditionalContentsAdapter::class.java.name
    /**
     * This is handed to holders only in onCreateViewHolder, so set it before rows are created;
     * holders made earlier keep the listener they were given.
     */
    private var additionalContentSelectionListener: AdditionalContentSetsAdapter.AdditionalContentSelectionListener? = null

    /**
     * The set and the list both stay null until setAdditionalContents is called, and until then
     * the list shows no rows.
     */
    private var additionalContentSet: AdditionalContentSet? = null
    private var additionalContents: List<AdditionalContent>? = null

    fun setOnSelectionListener(additionalContentSelectionListener: AdditionalContentSetsAdapter.AdditionalContentSelectionListener?) {
        this.additionalContentSelectionListener = additionalContentSelectionListener
    }

    /**
     * Replaces the data rather than merging it. notifyDataSetChanged rebinds every visible row,
     * with no per-item change tracking.
     */
    fun setAdditionalContents(additionalContentSet: AdditionalContentSet, additionalContents: List<AdditionalContent>) {
        this.additionalContentSet = additionalContentSet
        this.additionalContents = additionalContents
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdditionalContentViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the item layout's layout params apply.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_content_additional, parent, false)
        return AdditionalContentViewHolder(itemView, imageLoaderHelper, highLeftIconsHolder, highRightIconsHolder, logger).apply {
            setOnSelectionListener(additionalContentSelectionListener)
        }
    }

    /**
     * A null list gives 0 rows, so no position is bound before data is set.
     */
    override fun getItemCount() = additionalContents?.size ?: 0

    override fun onBindViewHolder(holder: AdditionalContentViewHolder, position: Int) {
        // If either the list or the set is null, nothing is bound. RecyclerView only asks for
        // positions below getItemCount, so get stays in range.
        additionalContents?.get(position)?.let { content -> additionalContentSet?.let { holder.bindView(it, content) } }
    }
}

/*
 * Feeds a list of MyOcsContent items to a RecyclerView. It inflates one
 * item_content_my_ocs_resume_section view per item and hands each MyOcsResumeContentViewHolder the
 * image loader, icon holder, logger and selection listener. The icon holder and listener are read
 * only when a holder is created, so they should be set before the list is first shown; holders
 * already built keep the values they got. setContents replaces the whole list and rebinds every
 * visible row.
 */
package fr.fenroren.ocs.screens.ui.myocs

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder

class MyOcsResumeContentsAdapter(private val imageLoaderHelper: ImageLoaderHelper,
                                 private val logger: Logger) : RecyclerView.Adapter<MyOcsResumeContentViewHolder>() {

    private var highLeftIconsHolder: HighLeftIconsHolder? = null
    /**
     * Null until setContents is first called, so getItemCount reports zero and no row is bound.
     */
    private var contents: List<MyOcsContent>? = null

    private var contentSelectionListener: ContentSelectionListener? = null
    private val LOG_TAG = MyOcsResumeContentsAdapter::class.java.name

    interface ContentSelectionListener {
        fun onSelectContent(myOcsContent: MyOcsContent, contentPosition: Int)
    }

    fun setOnSelectionListener(contentSelectionListener: ContentSelectionListener?) {
        this.contentSelectionListener = contentSelectionListener
    }

    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        this.highLeftIconsHolder = highLeftIconsHolder
    }

    fun setContents(contents: List<MyOcsContent>) {
        this.contents = contents
        // Full refresh with no per-item diff, so every visible row is rebound even when a single
        // item changed.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOcsResumeContentViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_content_my_ocs_resume_section, parent, false)
        return MyOcsResumeContentViewHolder(itemView, imageLoaderHelper, highLeftIconsHolder, logger).apply {
            setOnSelectionListener(contentSelectionListener)
        }
    }

    override fun getItemCount(): Int {
        return contents?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyOcsResumeContentViewHolder, position: Int) {
        // contents cannot be null for a valid position, because getItemCount is zero while it is
        // null, so the check only satisfies the nullable type.
        val content = contents?.get(position)
        if (content != null) {
            holder.bindView(content)
        }
    }
}

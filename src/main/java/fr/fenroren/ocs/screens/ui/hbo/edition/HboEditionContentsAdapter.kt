/*
 * Supplies HBO edition rows to a RecyclerView and reports row clicks to a
 * HboEditionManager.HboEditionContentSelectionListener. setHboEditionContents stores the list
 * together with the image loader and logger that new view holders need, then refreshes every row.
 * Until it is called the list is null, so getItemCount returns 0 and no holder is created that
 * would read the uninitialized lateinit fields.
 */
package fr.fenroren.ocs.screens.ui.hbo.edition

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerEditionContent
import fr.fenroren.ocs.screens.R

class HboEditionContentsAdapter : RecyclerView.Adapter<HboEditionContentViewHolder>() {

    private val LOG_TAG: String = HboEditionContentsAdapter::class.java.name

    /**
     * Assigned only in setHboEditionContents; onCreateViewHolder reads both fields and would throw
     * if it ran first.
     */
    private lateinit var imageLoaderHelper: ImageLoaderHelper
    private lateinit var logger: Logger
    private var hboEditionContents: List<HboCornerEditionContent>? = null
    private var hboEditionContentSelectionListener: HboEditionManager.HboEditionContentSelectionListener? = null

    fun setOnSelectionListener(hboEditionContentSelectionListener: HboEditionManager.HboEditionContentSelectionListener) {
        this.hboEditionContentSelectionListener = hboEditionContentSelectionListener
    }


    fun setHboEditionContents(
        contents: List<HboCornerEditionContent>,
        imageLoaderHelper: ImageLoaderHelper,
        logger: Logger
    ) {
        this.hboEditionContents = contents
        this.imageLoaderHelper = imageLoaderHelper
        this.logger = logger
        // Refreshes every row at once, so each visible row is bound again and its click listener
        // gets the new item and position.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HboEditionContentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_content_hbo_edition, parent, false)
        return HboEditionContentViewHolder(view, imageLoaderHelper, logger)
    }

    override fun getItemCount() = hboEditionContents?.size ?: 0

    /**
     * The listener captures the item and the position at bind time; a click reports those values
     * until the row is bound again.
     */
    override fun onBindViewHolder(holder: HboEditionContentViewHolder, position: Int) {
        hboEditionContents?.get(position)?.let { hboEditionContent ->
            holder.bindView(hboEditionContent)
            holder.itemView.setOnClickListener {
                // When no listener has been set, the safe call gives null and the elvis branch
                // logs the click as an error instead of reporting it.
                hboEditionContentSelectionListener?.onSelectHboEditionContent(
                    hboEditionContent,
                    position
                )
                    ?: logger.e(
                        LOG_TAG,
                        "hboEditionContent::onClickListener::onSelectContent::no listener to notify"
                    )
            }
        }
    }
}

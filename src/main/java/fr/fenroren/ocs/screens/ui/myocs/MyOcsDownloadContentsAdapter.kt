/*
 * Feeds a RecyclerView with the latest download results, inflating one row layout per item and
 * delegating all binding to MyOcsDownloadContentViewHolder. The whole list is replaced through
 * setContents, and the selection listener is copied from the adapter into each holder at creation
 * time.
 */
package fr.fenroren.ocs.screens.ui.myocs

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.GetLatestDownloadsUseCase
import fr.fenroren.ocs.screens.R

class MyOcsDownloadContentsAdapter(
    private val imageLoaderHelper: ImageLoaderHelper,
    private val logger: Logger
) : RecyclerView.Adapter<MyOcsDownloadContentViewHolder>() {
    private var contentSelectionListener: ContentSelectionListener? = null
    private val LOG_TAG = MyOcsDownloadContentsAdapter::class.java.name
    /**
     * Null until setContents is first called, so the list shows no rows until then.
     */
    private var downloads: List<GetLatestDownloadsUseCase.Result>? = null

    /**
     * Receives the full playlist of the tapped download and the row's adapter position.
     */
    interface ContentSelectionListener {
        fun onSelectContent(playlist: List<OcsPlayerContent>, contentPosition: Int)
    }

    /**
     * Holders copy the listener only when they are created, so holders that already exist keep the
     * previous value.
     */
    fun setOnSelectionListener(contentSelectionListener: ContentSelectionListener?) {
        this.contentSelectionListener = contentSelectionListener
    }

    /**
     * Sets the latest downloads as content for this adapter and refresh UI.
     * @param latestDownloads the downloads to display
     */
    fun setContents(latestDownloads: List<GetLatestDownloadsUseCase.Result>) {
        downloads = latestDownloads
        // Rebinds every visible row, since no per-item difference is computed.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyOcsDownloadContentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val myOcsEpisodeViewHolder = MyOcsDownloadContentViewHolder(
            logger = logger,
            imageLoaderHelper = imageLoaderHelper,
            itemView = inflater.inflate(
                R.layout.item_content_my_ocs_download_section,
                parent,
                false
            )
        )
        myOcsEpisodeViewHolder.setOnSelectionListener(contentSelectionListener)
        return myOcsEpisodeViewHolder
    }

    override fun getItemCount(): Int {
        return downloads?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyOcsDownloadContentViewHolder, position: Int) {
        // Binding is skipped when no list has been set.
        downloads?.get(position)?.let {
            holder.bindView(it)
        }
    }
}

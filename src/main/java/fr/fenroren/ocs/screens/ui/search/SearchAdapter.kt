/*
 * Shows search results as a list of rows, each with an image, a title, an optional subtitle and
 * optional corner info. Callers submit OverviewContent lists to the ListAdapter, which diffs them
 * against the current list. Each new row inflates the item layout into a SearchViewHolder, and
 * binding fills it and routes a tap to itemClick.
 */
package fr.fenroren.ocs.screens.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.R

class SearchAdapter(
    private val imageLoaderHelper: ImageLoaderHelper
) : ListAdapter<OverviewContent, SearchAdapter.SearchViewHolder>(ContentDiffCallback()) {

    /**
     * Read when a row is tapped, not when it is bound, so it can be set or replaced at any time;
     * while null, taps do nothing.
     */
    var itemClick: ((OverviewContent) -> Unit)? = null

    class SearchViewHolder(
        val view: View,
        val imageLoaderHelper: ImageLoaderHelper
    ) : RecyclerView.ViewHolder(view) {
        val contentImageView: ImageView =
            view.findViewById(R.id.search_content_picture)
        private val contentTitle: FontTextView = view.findViewById(R.id.content_title)
        private val contentSubtitle: FontTextView = view.findViewById(R.id.content_subtitle)
        private val contentSubinfo: FontTextView = view.findViewById(R.id.content_subinfo)

        fun bind(content: OverviewContent) {
            imageLoaderHelper.loadImage(content.imageUrl, contentImageView)
            contentTitle.text = content.title

            // Visibility is set in both branches because holders are recycled, so a view hidden
            // for one item must be shown again for the next.
            if (content.subTitle == "") {
                contentSubtitle.visibility = View.GONE
            } else {
                contentSubtitle.visibility = View.VISIBLE
                contentSubtitle.text = content.subTitle
            }

            if (content.lowRightInfo.isNotEmpty()) {
                contentSubinfo.visibility = View.VISIBLE
                contentSubinfo.text = content.lowRightInfo
            } else {
                contentSubinfo.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_list, parent, false)
        return SearchViewHolder(view, imageLoaderHelper)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val currentItem = getItem(position)
        currentItem?.let {
            holder.bind(it)
            // The listener is replaced on every bind so that it captures the item now at this
            // position, not the one the recycled view showed before.
            holder.itemView.setOnClickListener {
                itemClick?.invoke(currentItem)
            }
        }
    }

    /**
     * Both checks use full equality, so an item whose fields change counts as a different item and
     * is removed and inserted rather than rebound in place.
     */
    private class ContentDiffCallback : DiffUtil.ItemCallback<OverviewContent>() {
        override fun areItemsTheSame(oldItem: OverviewContent, newItem: OverviewContent): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: OverviewContent, newItem: OverviewContent): Boolean {
            return oldItem == newItem
        }
    }
}

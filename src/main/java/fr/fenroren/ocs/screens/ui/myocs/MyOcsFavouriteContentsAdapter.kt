/*
 * Feeds a list of MyOcsContent into favourite rows, inflating each holder from the item layout and
 * binding it by position. The selection listener and icon holder are stored here but copied into a
 * holder only when it is created. Both setters should therefore be called before the list first
 * creates rows. setContents replaces the whole list and redraws it.
 */
package fr.fenroren.ocs.screens.ui.myocs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder

class MyOcsFavouriteContentsAdapter(
    private val imageLoaderHelper: ImageLoaderHelper,
    private val logger: Logger
) : RecyclerView.Adapter<MyOcsFavouriteContentViewHolder>() {

    /**
     * Implemented by the owning screen, it receives the tapped content and the position read at
     * the moment of the tap.
     */
    interface ContentSelectionListener {
        fun onSelectContent(myOcsContent: MyOcsContent, contentPosition: Int)
    }

    private var contentSelectionListener: ContentSelectionListener? = null
    /**
     * Stays null until setContents is called, so getItemCount reports 0 and nothing is bound.
     */
    private var contents: List<MyOcsContent>? = null
    private var highLeftIconsHolder: HighLeftIconsHolder? = null

    private val LOG_TAG: String = MyOcsFavouriteContentsAdapter::class.java.name

    fun setOnSelectionListener(contentSelectionListener: ContentSelectionListener?) {
        this.contentSelectionListener = contentSelectionListener
    }

    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        this.highLeftIconsHolder = highLeftIconsHolder
    }

    fun setContents(contents: List<MyOcsContent>) {
        this.contents = contents
        // Rebinds every row, with no per-item change animations.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOcsFavouriteContentViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_content_my_ocs_favourites_section, parent, false)
        return MyOcsFavouriteContentViewHolder(view, imageLoaderHelper, highLeftIconsHolder, logger).apply {
            setOnSelectionListener(contentSelectionListener)
        }
    }

    override fun getItemCount(): Int {
        return contents?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyOcsFavouriteContentViewHolder, position: Int) {
        contents?.get(position)?.let {
            holder.bindView(it)
        }
    }
}

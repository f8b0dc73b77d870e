package fr.fenroren.ocs.screens.ui.hbo.herozone

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerHeroZoneContent
import fr.fenroren.ocs.screens.R

/**
 * RecyclerView View Holder which defines the layout of one item of Hbo Herozone
 *
 */
class HboHerozoneViewHolder(itemView: View, private val imageLoaderHelper: ImageLoaderHelper,
                            private val logger: Logger)
    : RecyclerView.ViewHolder(itemView) {

    private val LOG_TAG = javaClass.name

    /**
     * Config the View holder for the layout of an item of HBO Herozone
     * @param content the content to be displayed in the item (exposed image URL)
     */
    fun bindView(content: HboCornerHeroZoneContent) {
        // Runs on every bind, so a recycled item view looks up its picture again and receives the
        // image of the content now bound.
        imageLoaderHelper.loadImage(content.imageUrl, itemView.findViewById<ImageView>(R.id.hbo_herozone_content_picture))
    }
}

/*
 * Fills one row of the HBO edition list from a HboCornerEditionContent: it sets the title, shows
 * or hides the pitch and subtitle, and loads the picture through the ImageLoaderHelper passed in
 * by the adapter. Views are looked up with findViewById on every bind rather than cached.
 */
package fr.fenroren.ocs.screens.ui.hbo.edition

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerEditionContent
import fr.fenroren.ocs.screens.R

class HboEditionContentViewHolder constructor(
        itemView: View,
        private val imageLoaderHelper: ImageLoaderHelper,
        val logger: Logger
) : RecyclerView.ViewHolder(itemView) {

    private val LOG_TAG: String = HboEditionContentViewHolder::class.java.name

    fun bindView(hboEditionContent: HboCornerEditionContent) {
        itemView.findViewById<FontTextView>(R.id.edition_content_hbo_title)
                .text = hboEditionContent.title
        // isNotBlank treats whitespace-only text such as "  " as empty, so that row gets no pitch
        // line. Both branches set visibility because a recycled holder keeps whatever visibility
        // its previous item left.
        if (hboEditionContent.pitch.isNotBlank()) {
            itemView.findViewById<FontTextView>(R.id.edition_content_hbo_pitch)
                .text = hboEditionContent.pitch
            itemView.findViewById<FontTextView>(R.id.edition_content_hbo_pitch)
                .visibility = View.VISIBLE
        } else {
            // The old text is left in place when hidden; it is only overwritten when a later item
            // has a non-blank pitch.
            itemView.findViewById<FontTextView>(R.id.edition_content_hbo_pitch)
                .visibility = View.GONE
        }
        if (hboEditionContent.subTitle.isNotBlank()) {
            itemView.findViewById<FontTextView>(R.id.edition_content_hbo_subtitle)
                .text = hboEditionContent.subTitle
            itemView.findViewById<FontTextView>(R.id.edition_content_hbo_subtitle)
                .visibility = View.VISIBLE
        } else {
            itemView.findViewById<FontTextView>(R.id.edition_content_hbo_subtitle)
                .visibility = View.GONE
        }

        val hboPicto: String =  hboEditionContent.imageUrl

        // The picture is requested on every bind, so a recycled row asks the helper for the new
        // item's URL each time.
        imageLoaderHelper.loadImage(hboPicto,
            itemView.findViewById<ImageView>(R.id.edition_content_hbo_picture))
    }
}

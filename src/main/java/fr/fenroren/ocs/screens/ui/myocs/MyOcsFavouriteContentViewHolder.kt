/*
 * Binds one favourite MyOcsContent into a list row: an optional corner icon, a title, an optional
 * subtitle and a picture, then a click handler. The adapter creates each holder and then hands it
 * the selection listener. bindView runs again on every rebind of a reused row, so it resets each
 * view's state.
 */
package fr.fenroren.ocs.screens.ui.myocs

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.myocs.MyOcsContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder

class MyOcsFavouriteContentViewHolder(
    itemView: View,
    private val imageLoaderHelper: ImageLoaderHelper,
    private var highLeftIconsHolder: HighLeftIconsHolder?,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Stays null until setOnSelectionListener is called, and then a click only logs an error.
     */
    private var contentSelectionListener: MyOcsFavouriteContentsAdapter.ContentSelectionListener? =
        null

    private val LOG_TAG: String = MyOcsFavouriteContentViewHolder::class.java.name

    fun setOnSelectionListener(contentSelectionListener: MyOcsFavouriteContentsAdapter.ContentSelectionListener?) {
        this.contentSelectionListener = contentSelectionListener
    }

    fun bindView(content: MyOcsContent) {
        // Only the first highLeftIcon entry is looked up, and an empty list passes an empty key. A
        // null holder yields -1, which the check below treats as no icon.
        val highLeftIconResourceId =
            highLeftIconsHolder?.getHighLeftIconResourceId(content.highLeftIcon.firstOrNull() ?: "") ?: -1

        // Both branches set visibility, so a reused row that showed an icon for earlier content
        // hides it again.
        if (highLeftIconResourceId != -1) {
            val highLeftIconView =
                itemView.findViewById<ImageView>(R.id.content_myocs_favourite_high_left_icon)
            highLeftIconView.setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    highLeftIconResourceId
                )
            )
            highLeftIconView.visibility = View.VISIBLE
        } else {
            val highLeftIconView =
                itemView.findViewById<ImageView>(R.id.content_myocs_favourite_high_left_icon)
            highLeftIconView.visibility = View.GONE
        }

        itemView.findViewById<FontTextView>(R.id.content_myocs_favourite_title).text =
            content.title
        // A subtitle of only spaces counts as blank and is hidden with GONE, so it takes no space.
        if (content.subTitle.isNotBlank()) {
            itemView.findViewById<FontTextView>(R.id.content_myocs_favourite_subtitle).apply {
                text = content.subTitle
                visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<FontTextView>(R.id.content_myocs_favourite_subtitle).visibility =
                View.GONE
        }
        imageLoaderHelper.loadImage(
            content.imageUrl,
            itemView.findViewById(R.id.content_myocs_favourite_picture)
        )
        // The listener is replaced on each bind, so the lambda captures the content now shown.
        // adapterPosition is read at tap time and can be RecyclerView.NO_POSITION once the row is
        // removed.
        itemView.setOnClickListener { view ->
            contentSelectionListener?.let {
                it.onSelectContent(content, adapterPosition)
            } ?: run {
                logger.e(
                    LOG_TAG,
                    "myOcsContent::onClickListener::onSelectContent::no listener to notify"
                )
            }
        }
    }
}

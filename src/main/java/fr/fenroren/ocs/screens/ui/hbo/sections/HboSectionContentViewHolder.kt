/*
 * Binds one OverviewContent item of an HBO corner section onto a row view: two corner icons, a
 * title, an optional subtitle and low-right info text, and a picture loaded through
 * ImageLoaderHelper. The adapter constructs it and hands it the selection listener through
 * setOnSelectionListener. bindView then fills the views and installs a click handler that reports
 * the content, its adapter position and the owning section to that listener, or logs an error when
 * none is set. Each optional view is explicitly shown or hidden on every bind because the holder
 * is recycled across items.
 */
package fr.fenroren.ocs.screens.ui.hbo.sections

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerSection
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class HboSectionContentViewHolder(
    itemView: View,
    private val imageLoaderHelper: ImageLoaderHelper,
    private val highLeftIconsHolder: HighLeftIconsHolder?,
    private val highRightIconsHolder: HighRightIconsHolder?,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Stays null until setOnSelectionListener is called; clicks read it when they happen, so a
     * listener set after binding is still used.
     */
    private var hboContentSelectionListener: HboSectionsAdapter.HboContentSelectionListener? = null
    private val LOG_TAG = HboSectionContentViewHolder::class.java.name

    fun setOnSelectionListener(listener: HboSectionsAdapter.HboContentSelectionListener?) {
        hboContentSelectionListener = listener
    }

    fun bindView(hboContent: OverviewContent, hboCornerSection: HboCornerSection?) {
        // The icon holder maps the first key of highLeftIcon to a drawable resource id. An empty
        // key list sends an empty string, and a missing holder yields -1, which hides the icon.
        val highLeftIcon = highLeftIconsHolder?.getHighLeftIconResourceId(
            hboContent.highLeftIcon.firstOrNull() ?: ""
        ) ?: -1
        if (highLeftIcon != -1) {
            itemView.findViewById<ImageView>(R.id.content_hbo_high_left_icon).apply {
                setImageDrawable(ContextCompat.getDrawable(itemView.context, highLeftIcon))
                visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<ImageView>(R.id.content_hbo_high_left_icon).visibility = View.GONE
        }

        // Same lookup as the left icon, against the right icon holder and highRightIcon.
        val highRightIcons = highRightIconsHolder?.getHighRightIconResourceId(
            hboContent.highRightIcon.firstOrNull() ?: ""
        ) ?: -1
        if (highRightIcons != -1) {
            itemView.findViewById<ImageView>(R.id.content_hbo_high_right_icon).apply {
                setImageDrawable(ContextCompat.getDrawable(itemView.context, highRightIcons))
                visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<ImageView>(R.id.content_hbo_high_right_icon).visibility = View.GONE
        }

        itemView.findViewById<FontTextView>(R.id.content_hbo_title).text = hboContent.title

        // Blank means empty or whitespace-only, so a subtitle of "  " hides the view rather than
        // showing spaces.
        if (hboContent.subTitle.isNotBlank()) {
            itemView.findViewById<FontTextView>(R.id.content_hbo_subtitle).apply {
                text = hboContent.subTitle
                visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<FontTextView>(R.id.content_hbo_subtitle).visibility = View.GONE
        }

        if (hboContent.lowRightInfo.isNotBlank()) {
            itemView.findViewById<FontTextView>(R.id.content_hbo_subinfo).apply {
                text = hboContent.lowRightInfo
                visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<FontTextView>(R.id.content_hbo_subinfo).visibility = View.GONE
        }

        imageLoaderHelper.loadImage(
            hboContent.imageUrl,
            itemView.findViewById(R.id.content_hbo_picture)
        )
        // Replaced on every bind so the closure captures the current hboContent; adapterPosition
        // is read when the click happens, not when the row was bound.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (hboContentSelectionListener != null) {
                    hboContentSelectionListener?.onSelectHboContent(hboContent, adapterPosition, hboCornerSection)
                } else {
                    logger.e(
                        LOG_TAG,
                        "hboContent::onClickListener::onSelectContent::no listener to notify"
                    )
                }
            }
        })
    }
}

/*
 * Base for replay herozone holders: subclasses implement bindView for a list of OverviewContent
 * and fill content views through setHerozoneContent. That method first resets the optional views
 * (both icons and the sub-info) to hidden, because a recycled view keeps whatever the previous
 * content set. It then picks one of two layouts: the alternative image alone, or the normal image
 * with icons, title, subtitle and sub-info. A click reports the content and its adapterPosition to
 * the listener set through setOnSelectionListener, or logs an error when no listener is set.
 */
package fr.fenroren.ocs.screens.ui.replay.herozone

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

abstract class AbstractReplayHerozoneViewHolder(
        itemView: View,
        private val imageLoaderHelper: ImageLoaderHelper,
        private var highLeftIconsHolder: HighLeftIconsHolder?,
        private var highRightIconsHolder: HighRightIconsHolder?,
        private val logger: Logger) : RecyclerView.ViewHolder(itemView) {

    private val LOG_TAG = AbstractReplayHerozoneViewHolder::class.java.name
    /**
     * Protected so subclasses can notify it too; it may stay null, in which case clicks are only
     * logged.
     */
    protected var herozoneSelectionListener: ReplayHeroZoneAdapter.HerozoneSelectionListener? = null

    fun setOnSelectionListener(herozoneSelectionListener: ReplayHeroZoneAdapter.HerozoneSelectionListener?) {
        this.herozoneSelectionListener = herozoneSelectionListener
    }

    protected fun setHerozoneContent(contentView: View, content: OverviewContent) {
        contentView.findViewById<ImageView>(R.id.herozone_content_high_left_icon).visibility = View.GONE
        // The high-right icon is hidden as INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        contentView.findViewById<ImageView>(R.id.herozone_content_high_right_icon).visibility = View.INVISIBLE
        contentView.findViewById<FontTextView>(R.id.herozone_content_subinfo).visibility = View.GONE

        // Any non-blank alternativeImageUrl selects the alternative layout; a blank or
        // whitespace-only value falls back to the normal one.
        if (content.alternativeImageUrl.isBlank()) {
            setNormalHerozoneUI(contentView, content)
        } else {
            setAlternativeImageHerozoneUI(contentView, content)
        }

        // Both the listener and adapterPosition are read when the click happens, so the reported
        // position is the holder's current one, or NO_POSITION if the item has left the adapter.
        contentView.setOnClickListener {
            if (herozoneSelectionListener != null) {
                herozoneSelectionListener?.onSelectHeroZoneContent(content, adapterPosition)
            } else {
                logger.e(LOG_TAG, "Herozone content::onClickListener::onSelectContent::no listener to notify")
            }
        }
    }

    /**
     * Only the picture is shown: the title background, title and subtitle are hidden, and the
     * icons and sub-info stay as setHerozoneContent reset them.
     */
    private fun setAlternativeImageHerozoneUI(contentView: View, content: OverviewContent) {
        imageLoaderHelper.loadImage(content.alternativeImageUrl, contentView.findViewById<ImageView>(R.id.herozone_content_picture))
        contentView.findViewById<View>(R.id.herozone_content_title_background).visibility = View.GONE
        contentView.findViewById<FontTextView>(R.id.herozone_content_title).visibility = View.GONE
        contentView.findViewById<FontTextView>(R.id.herozone_content_subtitle).visibility = View.GONE
    }

    private fun setNormalHerozoneUI(contentView: View, content: OverviewContent) {
        // Only the first highLeftIcon entry is looked up, and an empty list passes "" instead. -1
        // stands for no icon, for example when no icon holder was given, and the icon is shown
        // only for another id.
        val highLeftIconResId = highLeftIconsHolder?.getHighLeftIconResourceId(
                content.highLeftIcon.getOrElse(0) {""} ) ?: -1

        if (highLeftIconResId != -1) {
            contentView.findViewById<ImageView>(R.id.herozone_content_high_left_icon).setImageDrawable(
                    ContextCompat.getDrawable(contentView.context, highLeftIconResId))
            contentView.findViewById<ImageView>(R.id.herozone_content_high_left_icon).visibility = View.VISIBLE
        }

        // Same rule as the left icon, using the first highRightIcon entry; on -1 the icon stays
        // INVISIBLE from the reset.
        val highRightIconResId = highRightIconsHolder?.getHighRightIconResourceId(
                content.highRightIcon.getOrElse(0) {""} ) ?: -1

        if (highRightIconResId != -1) {
            contentView.findViewById<ImageView>(R.id.herozone_content_high_right_icon).setImageDrawable(
                    ContextCompat.getDrawable(contentView.context, highRightIconResId)
            )
            contentView.findViewById<ImageView>(R.id.herozone_content_high_right_icon).visibility = View.VISIBLE
        }
        // Shown explicitly because an earlier alternative-image binding of this recycled view may
        // have hidden them.
        contentView.findViewById<View>(R.id.herozone_content_title_background).visibility = View.VISIBLE
        contentView.findViewById<FontTextView>(R.id.herozone_content_title).visibility = View.VISIBLE
        contentView.findViewById<FontTextView>(R.id.herozone_content_subtitle).visibility = View.VISIBLE

        contentView.findViewById<TextView>(R.id.herozone_content_title).text = content.title
        contentView.findViewById<TextView>(R.id.herozone_content_subtitle).text = content.subTitle

        // With an empty lowRightInfo the sub-info stays GONE from the reset in setHerozoneContent.
        if (content.lowRightInfo.isNotEmpty()) {
            contentView.findViewById<FontTextView>(R.id.herozone_content_subinfo).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.herozone_content_subinfo).text = content.lowRightInfo
        }

        // The normal layout always loads imageUrl; alternativeImageUrl is used only by the other
        // branch.
        imageLoaderHelper.loadImage(content.imageUrl, contentView.findViewById<ImageView>(R.id.herozone_content_picture))
    }

    /**
     * The only public binding entry point: setHerozoneContent is protected, so content views are
     * filled only through subclass implementations.
     */
    abstract fun bindView(herozoneContents: List<OverviewContent>)
}

/*
 * Shows a list of OverviewContent items in a RecyclerView, each drawn by a CustomContentViewHolder
 * inflated from item_content_custom_section. The icon holders are passed to a view holder when it
 * is built, so a value set later reaches only view holders created after it. The selection
 * listener, by contrast, is handed over on every bind.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.sections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder
import fr.fenroren.ocs.screens.ui.custom.userCustomContents.sections.CustomContentViewHolder

class CustomContentsAdapter(private val imageLoaderHelper: ImageLoaderHelper,
                            private val logger: Logger) : RecyclerView.Adapter<CustomContentViewHolder>() {

    private val LOG_TAG = CustomContentsAdapter::class.java.name
    /**
     * Null until setCustomContents is first called, and getItemCount reports 0 until then.
     */
    private var customContents: List<OverviewContent>? = null
    private var customContentSelectionListener: CustomContentSelectionListener? = null
    private var highLeftIconsHolder: HighLeftIconsHolder? = null
    private var highRightIconsHolder: HighRightIconsHolder? = null

    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        this.highLeftIconsHolder = highLeftIconsHolder
    }

    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        this.highRightIconsHolder = highRightIconsHolder
    }

    /**
     * The listener is handed to each holder as it is bound, so holders created for an earlier
     * section report the current one.
     */
    fun setOnSelectionListener(customContentSelectionListener: CustomContentSelectionListener?) {
        this.customContentSelectionListener = customContentSelectionListener
    }

    interface CustomContentSelectionListener {
        fun onSelectCustomContent(overviewContent: OverviewContent, contentPosition: Int)
    }

    /**
     * Replaces the whole list and redraws every row. Nothing is diffed, so even a one-item change
     * rebinds all visible holders.
     */
    fun setCustomContents(customContents: List<OverviewContent>) {
        this.customContents = customContents
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored; every row uses the same layout and holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): CustomContentViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_content_custom_section, parent, false)
        return CustomContentViewHolder(
            view, imageLoaderHelper, highLeftIconsHolder,
            highRightIconsHolder, logger
        )
    }

    override fun getItemCount(): Int {
        return if (customContents != null) customContents!!.size else 0
    }

    /**
     * The listener is set before bindView, so a holder already holds the current listener by the
     * time its content is bound.
     */
    override fun onBindViewHolder(holder: CustomContentViewHolder,
                                  position: Int) {
        val content = customContents?.get(position)
        holder.setOnSelectionListener(customContentSelectionListener)
        content?.let { holder.bindView(content) }
    }
}

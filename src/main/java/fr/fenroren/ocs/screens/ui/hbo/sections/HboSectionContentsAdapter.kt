/*
 * Horizontal-list adapter that turns one section's OverviewContent list into
 * HboSectionContentViewHolder rows inflated from item_content_hbo_section. The outer section
 * holder feeds it the section, then the contents, then the listener on each bind. The section and
 * listener are handed down to every row so clicks can report which section they came from.
 */
package fr.fenroren.ocs.screens.ui.hbo.sections

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerSection
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class HboSectionContentsAdapter(
    private val imageLoaderHelper: ImageLoaderHelper,
    private val highLeftIconsHolder: HighLeftIconsHolder?,
    private val highRightIconsHolder: HighRightIconsHolder?,
    private val logger: Logger
) : RecyclerView.Adapter<HboSectionContentViewHolder>() {

    private val LOG_TAG = HboSectionContentsAdapter::class.java.name
    private var hboSectionContents: List<OverviewContent>? = null
    /**
     * Passed to holders only in onCreateViewHolder, so each holder keeps the listener that was
     * current when it was created.
     */
    private var hboContentSelectionListener: HboSectionsAdapter.HboContentSelectionListener? = null
    private var hboCornerSection: HboCornerSection? = null

    fun setOnSelectionListener(listener: HboSectionsAdapter.HboContentSelectionListener?) {
        hboContentSelectionListener = listener
    }

    fun setHboSectionContents(contents: List<OverviewContent>) {
        hboSectionContents = contents
        notifyDataSetChanged()
    }

    /**
     * Does not notify by itself; the refresh comes from the setHboSectionContents call that
     * follows it in the section holder.
     */
    fun setHboSection(hboSection: HboCornerSection) {
        hboCornerSection = hboSection
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HboSectionContentViewHolder {
        return HboSectionContentViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_content_hbo_section, parent, false),
            imageLoaderHelper, highLeftIconsHolder, highRightIconsHolder, logger
        ).apply {
            setOnSelectionListener(hboContentSelectionListener)
        }
    }

    /**
     * Zero until contents are first set, so nothing is bound before that.
     */
    override fun getItemCount(): Int = hboSectionContents?.size ?: 0

    override fun onBindViewHolder(holder: HboSectionContentViewHolder, position: Int) {
        hboSectionContents?.get(position)?.let {
            holder.bindView(it, hboCornerSection)
        }
    }
}

/*
 * Feeds a RecyclerView with one row per HBO corner section, inflating layout_hbo_section and
 * handing each row's binding to HboSectionViewHolder. The selection listener and the two icon
 * holders are stored on the adapter and copied into each view holder when it is created, while the
 * section list is read again on every bind. The setters should therefore be called before the list
 * first drives holder creation, and setHboSections replaces the whole list and forces a full
 * rebind.
 */
package fr.fenroren.ocs.screens.ui.hbo.sections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerSection
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class HboSectionsAdapter(private val imageLoaderHelper: ImageLoaderHelper,
                         private val logger: Logger) : RecyclerView.Adapter<HboSectionViewHolder>() {
    private val LOG_TAG = HboSectionsAdapter::class.java.name
    private var hboSections: List<HboCornerSection>? = null

    private var hboContentSelectionListener: HboContentSelectionListener? = null

    private var highLeftIconsHolder: HighLeftIconsHolder? = null
    private var highRightIconsHolder: HighRightIconsHolder? = null

    /**
     * Callback to delegate new selected shows handling
     */
    interface HboContentSelectionListener {
        /**
         * Called when a content of a hbo section is selected
         * @see onSelectHboSection
         */
        fun onSelectHboContent(overviewContent: OverviewContent, contentPosition: Int, hboCornerSection: HboCornerSection?)

        /**
         * Called when a hbo section is selected
         * @see onSelectHboContent
         */
        fun onSelectHboSection(hboSection: HboCornerSection)
    }

    /**
     * The listener is only stored here, so holders created before this call keep the listener they
     * were built with.
     */
    fun setOnSelectionListener(hboContentSelectionListener: HboContentSelectionListener) {
        this.hboContentSelectionListener = hboContentSelectionListener
    }

    /**
     * Only the reference is kept, and notifyDataSetChanged makes every visible row rebind; later
     * edits to the passed list show only after another notify.
     */
    fun setHboSections(hboSections: List<HboCornerSection>) {
        this.hboSections = hboSections
        this.notifyDataSetChanged()
    }

    /**
     * Rather than passing an image as a parameter in the constructor,
     * this uses a HighLeftIconsHolder that is handed to the view holders created afterwards.
     */
    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        this.highLeftIconsHolder = highLeftIconsHolder
    }

    /**
     * Like the left icons, this reaches only holders created after the call.
     */
    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        this.highRightIconsHolder = highRightIconsHolder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HboSectionViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_hbo_section, parent, false)

        // The current listener and icon holders, possibly still null, are fixed into the holder
        // here, and a recycled holder never receives newer values.
        return HboSectionViewHolder(view, imageLoaderHelper, highLeftIconsHolder, highRightIconsHolder, logger).apply {
            setOnSelectionListener(hboContentSelectionListener)
        }
    }

    override fun getItemCount(): Int {
        // A list that was never set counts as empty, so nothing is created or bound before
        // setHboSections.
        return hboSections?.size ?: 0
    }

    override fun onBindViewHolder(holder: HboSectionViewHolder, position: Int) {
        hboSections?.get(position)?.let { hboSection ->
            holder.bindView(hboSection)
        }
    }
}

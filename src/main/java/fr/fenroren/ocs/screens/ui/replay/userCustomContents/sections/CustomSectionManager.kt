/*
 * Controls one custom section, made of a title and a horizontal list of contents that appears when
 * there is data and fades away when there is none. setCustomSectionHolder looks up the title and
 * list views, sets a horizontal layout with spacing and attaches the adapter, so it has to run
 * before setContents. setContents fills and shows the holder for a RealCustomSection; any other
 * subclass fades it out. A selection in the adapter is passed to this manager's listener together
 * with the section title.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.sections

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationHorizontalLinearLayout
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.sections.CustomSection
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class CustomSectionManager(imageLoaderHelper: ImageLoaderHelper,
                           logger: Logger) {

    private val LOG_TAG = CustomSectionManager::class.java.name
    private val customSectionAdapter = CustomContentsAdapter(imageLoaderHelper, logger)
    /**
     * Optional; selections made before it is set are dropped.
     */
    private var customSectionManagerInteractionsListener: CustomSectionManagerInteractionsListener? = null
    private var customSectionHolder: View? = null
    private var customSectionTitle: FontTextView? = null
    private var customSectionRecyclerView: RecyclerView? = null

    fun setCustomSectionManagerInteractionsListener(customSectionManagerInteractionsListener: CustomSectionManagerInteractionsListener) {
        this.customSectionManagerInteractionsListener = customSectionManagerInteractionsListener
    }

    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        customSectionAdapter.setHighLeftIconsHolder(highLeftIconsHolder)
    }

    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        customSectionAdapter.setHighRightIconsHolder(highRightIconsHolder)
    }

    /**
     * Each call adds another 20 spacing decoration, so it is meant to run once per holder.
     */
    fun setCustomSectionHolder(customSectionHolder: ConstraintLayout) {
        this.customSectionHolder = customSectionHolder
        customSectionTitle = customSectionHolder.findViewById(R.id.custom_section_title)
        customSectionRecyclerView = customSectionHolder.findViewById(R.id.custom_contents_recyclerview)
        val customLayoutManager = LinearLayoutManager(customSectionHolder.context)
        customLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        customSectionRecyclerView?.layoutManager = customLayoutManager
        customSectionRecyclerView?.addItemDecoration(SpaceItemDecorationHorizontalLinearLayout(20))
        customSectionRecyclerView?.adapter = customSectionAdapter
    }

    fun setContents(customSection: CustomSection) {
        // Only RealCustomSection carries a title and contents; every other subclass counts as
        // empty.
        if (customSection is CustomSection.RealCustomSection) {
            customSectionTitle?.text = customSection.title
            customSectionAdapter.setCustomContents(customSection.contents)
            // The listener captures this customSection, so a click reports the title of the
            // section passed in most recently. Each call replaces the previous listener.
            customSectionAdapter.setOnSelectionListener(object : CustomContentsAdapter.CustomContentSelectionListener {
                override fun onSelectCustomContent(overviewContent: OverviewContent, contentPosition: Int) {
                    customSectionManagerInteractionsListener?.onClickCustomContent(
                        customSection.title, overviewContent, contentPosition
                    )
                }
            })
            // Undo a previous fade-out so the holder is actually shown again
            customSectionHolder?.animate()?.cancel()
            customSectionHolder?.alpha = 1f
            customSectionHolder?.scaleY = 1f
            customSectionHolder?.visibility = View.VISIBLE
        } else {
            // The holder fades alpha and scaleY to 0 over 200 ms and then becomes GONE. The
            // adapter keeps its old contents until the next real section arrives.
            customSectionHolder?.animate()?.alpha(0f)?.scaleY(0f)?.setDuration(200)?.withEndAction {
                customSectionHolder?.visibility = View.GONE
            }
        }
    }

    /**
     * contentPosition is the adapter position supplied by the holder that was clicked.
     */
    interface CustomSectionManagerInteractionsListener {
        fun onClickCustomContent(sectionTitle: String, overviewContent: OverviewContent, contentPosition: Int)
    }

    /**
     * Hides at once with no animation and leaves the adapter contents as they are.
     */
    fun hide() {
        customSectionHolder?.visibility = View.GONE
    }
}

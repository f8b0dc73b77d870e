/*
 * Binds one HBO corner section row: a title, an optional background image, and a horizontal
 * RecyclerView of its contents driven by a HboSectionContentsAdapter that this holder creates once
 * and reuses. bindView looks up the inner list and attaches the adapter and layout manager. It
 * then either shows the empty text or wires the title click and background image, and in both
 * cases pushes the section, its contents and the current listener into the inner adapter. Because
 * the listener is copied into the inner adapter during bindView, setOnSelectionListener has to run
 * before bindView for content clicks to reach it.
 */
package fr.fenroren.ocs.screens.ui.hbo.sections

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationHorizontalLinearLayout
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerSection
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class HboSectionViewHolder(
    itemView: View,
    val imageLoaderHelper: ImageLoaderHelper,
    highLeftIconsHolder: HighLeftIconsHolder?,
    highRightIconsHolder: HighRightIconsHolder?,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {

    private var hboContentSelectionListener: HboSectionsAdapter.HboContentSelectionListener? = null
    /**
     * One inner adapter per outer holder; rebinding to another section swaps its data instead of
     * creating a new adapter.
     */
    private val hboSectionContentsAdapter: HboSectionContentsAdapter
    private lateinit var hboSectionContentsListRecyclerView: RecyclerView
    private val LOG_TAG = HboSectionViewHolder::class.java.name
    /**
     * bindView runs on every rebind of a recycled holder, and addItemDecoration stacks
     * decorations, so without this flag the spacing decoration would be added again each time.
     */
    private var isItemDecoratorAdded = false

    init {
        hboSectionContentsAdapter = HboSectionContentsAdapter(
            imageLoaderHelper, highLeftIconsHolder, highRightIconsHolder, logger
        )
    }

    fun setOnSelectionListener(listener: HboSectionsAdapter.HboContentSelectionListener?) {
        hboContentSelectionListener = listener
    }

    fun bindView(hboSection: HboCornerSection) {
        hboSectionContentsListRecyclerView =
            itemView.findViewById(R.id.hbo_section_contents_recyclerview)
        hboSectionContentsListRecyclerView.adapter = hboSectionContentsAdapter
        // Despite its name this is a LinearLayoutManager in horizontal orientation, recreated on
        // each bind.
        val gridLayoutManager = LinearLayoutManager(itemView.context).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        hboSectionContentsListRecyclerView.layoutManager = gridLayoutManager
        if (!isItemDecoratorAdded) {
            isItemDecoratorAdded = true
            hboSectionContentsListRecyclerView.addItemDecoration(
                SpaceItemDecorationHorizontalLinearLayout(20)
            )
        }

        itemView.findViewById<FontTextView>(R.id.hbo_section_title).text = hboSection.description

        // When the section is empty, only the empty text is shown. The click handler, background
        // image and inner list left by any earlier bind of this holder are cleared.
        if (hboSection.contents.isEmpty()) {
            val emptyTextView = itemView.findViewById<FontTextView>(R.id.section_hbo_empty_text_view)
            emptyTextView.visibility = View.VISIBLE
            itemView.findViewById<RelativeLayout>(R.id.hbo_section_title_holder).setOnClickListener(null)
            imageLoaderHelper.unload(itemView.findViewById(R.id.hbo_section_background_image))
            setupContentsAdapter(hboSection)
        } else {
            itemView.findViewById<FontTextView>(R.id.section_hbo_empty_text_view).visibility = View.GONE

            // The title click reports the whole section; the listener field is read when the click
            // happens, not at bind time.
            itemView.findViewById<RelativeLayout>(R.id.hbo_section_title_holder).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (hboContentSelectionListener != null) {
                            hboContentSelectionListener?.onSelectHboSection(hboSection)
                        } else {
                            logger.e(
                                LOG_TAG,
                                "hbo_section_title_holder::onClickListener::onSelectSection::no listener to notify"
                            )
                        }
                    }
                })

            // A blank URL unloads the image view so a background from a previously bound section
            // does not remain.
            if (hboSection.backgroundImageUrl.isNotBlank()) {
                imageLoaderHelper.loadImage(
                    hboSection.backgroundImageUrl,
                    itemView.findViewById(R.id.hbo_section_background_image)
                )
            } else {
                imageLoaderHelper.unload(itemView.findViewById(R.id.hbo_section_background_image))
            }

            setupContentsAdapter(hboSection)
        }
    }

    /**
     * The section is set before the contents because setHboSectionContents triggers
     * notifyDataSetChanged, so the refresh it triggers already sees the new section.
     */
    private fun setupContentsAdapter(hboSection: HboCornerSection) {
        hboSectionContentsAdapter.setHboSection(hboSection)
        hboSectionContentsAdapter.setHboSectionContents(hboSection.contents)
        hboSectionContentsAdapter.setOnSelectionListener(hboContentSelectionListener)
    }
}

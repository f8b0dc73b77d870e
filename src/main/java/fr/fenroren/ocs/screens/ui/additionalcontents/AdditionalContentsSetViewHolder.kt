/*
 * Binds one AdditionalContentSet into a row that holds a title bar and a nested horizontal
 * RecyclerView of that set's items. bindView connects the nested list to the single
 * AdditionalContentsAdapter that the holder creates. It sets the title and the empty-state text
 * depending on whether the set has contents, and makes the title clickable only when the set has a
 * non-blank link. The listener is shared in two ways: the title click reads it when clicked, but
 * the nested adapter only receives it during bindView. So setOnSelectionListener must come before
 * bindView for item selections to reach it.
 */
package fr.fenroren.ocs.screens.ui.additionalcontents

import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationHorizontalLinearLayout
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContent
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class AdditionalContentsSetViewHolder(
    itemView: View,
    val imageLoaderHelper: ImageLoaderHelper,
    highLeftIconsHolder: HighLeftIconsHolder?,
    highRightIconsHolder: HighRightIconsHolder?,
    val logger: Logger
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Looked up again on every bindView; it is lateinit because that lookup happens there rather
     * than in the constructor.
     */
    private lateinit var additionalContentsRecyclerView: RecyclerView
    /**
     * One adapter per holder, reused across binds, so a recycled row only swaps the set it shows.
     */
    private val additionalContentsAdapter = AdditionalContentsAdapter(imageLoaderHelper,
        highLeftIconsHolder, highRightIconsHolder, logger
    )
    private var additionalContentSelectionListener: AdditionalContentSetsAdapter.AdditionalContentSelectionListener? = null
    /**
     * Stops a recycled holder from adding another spacing decoration each time it is rebound,
     * because decorations pile up on a RecyclerView.
     */
    private var isItemDecoratorAdded = false

    fun setOnSelectionListener(additionalContentSelectionListener: AdditionalContentSetsAdapter.AdditionalContentSelectionListener?) {
        this.additionalContentSelectionListener = additionalContentSelectionListener
    }

    fun bindView(additionalContentSet: AdditionalContentSet) {
        additionalContentsRecyclerView = itemView.findViewById(R.id.additional_contents_recyclerview)
        additionalContentsRecyclerView.adapter = additionalContentsAdapter
        // A fresh horizontal layout manager is attached on every bind and replaces the previous
        // one.
        val viewManager = LinearLayoutManager(itemView.context)
        viewManager.orientation = LinearLayoutManager.HORIZONTAL
        additionalContentsRecyclerView.layoutManager = viewManager

        if(!isItemDecoratorAdded) {
            isItemDecoratorAdded = true
            val itemDecoration = SpaceItemDecorationHorizontalLinearLayout(16)
            additionalContentsRecyclerView.addItemDecoration(itemDecoration)
        }

        if(additionalContentSet.contents.isEmpty()) {
            itemView.findViewById<FontTextView>(R.id.additional_contents_set_title).visibility = View.GONE
        } else {
            itemView.findViewById<FontTextView>(R.id.additional_contents_set_title).text = additionalContentSet.description
            itemView.findViewById<FontTextView>(R.id.additional_contents_set_title).visibility = View.VISIBLE
        }
        /*
         * "description": Texte affiché quand la catégorie comporte des items
         */
        logger.d(LOG_TAG,"bindView::additionalContentSet.description = ${additionalContentSet.description}")

        // For an empty set the adapter still receives the empty list, so a recycled row drops the
        // previous set's items. The title holder also loses any click listener left from an
        // earlier bind.
        if(additionalContentSet.contents.isEmpty()) {
            itemView.findViewById<FontTextView>(R.id.additional_contents_empty_text_view).visibility = View.VISIBLE
            setupContentsAdapter(additionalContentSet, additionalContentSet.contents)
            itemView.findViewById<RelativeLayout>(R.id.additional_contents_set_title_holder).setOnClickListener(null)
        } else {
            itemView.findViewById<FontTextView>(R.id.additional_contents_empty_text_view).visibility = View.GONE

            // A link that is empty or only whitespace leaves the title non-clickable, with no
            // ripple and an arrow that is invisible but still keeps its space.
            val titleHasLink = additionalContentSet.link.isNotBlank()
            toggleTitleRippleEffect(itemView.findViewById<RelativeLayout>(R.id.additional_contents_set_title_holder), titleHasLink)
            if(titleHasLink) {
                itemView.findViewById<ImageView>(R.id.additional_contents_set_arrow).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.additional_contents_set_title_holder).setOnClickListener {
                    // The listener field is read at click time, so a listener set after binding
                    // still receives the title selection.
                    if(additionalContentSelectionListener != null) {
                        additionalContentSelectionListener?.onSelectAdditionalContentSetTitle(additionalContentSet)
                    } else {
                        logger.e(LOG_TAG,"additional_contents_set_title_holder::onClickListener::onSelectSection::no listener to notify")
                    }
                }
            } else {
                itemView.findViewById<ImageView>(R.id.additional_contents_set_arrow).visibility = View.INVISIBLE
                itemView.findViewById<RelativeLayout>(R.id.additional_contents_set_title_holder).setOnClickListener(null)
            }
            setupContentsAdapter(additionalContentSet, additionalContentSet.contents)
        }
    }

    /**
     * Passes the set and its list together, then hands over whatever listener the holder has at
     * this moment.
     */
    private fun setupContentsAdapter(additionalContentSet: AdditionalContentSet, additionalContents: List<AdditionalContent>) {
        additionalContentsAdapter.setAdditionalContents(additionalContentSet, additionalContents)
        additionalContentsAdapter.setOnSelectionListener(additionalContentSelectionListener)
    }


    /**
     * View.foreground exists only from API 23 (M), so older devices get no ripple either way. On
     * newer ones, the theme's selectableItemBackground attribute is resolved to a drawable
     * resource and set as foreground, or cleared when no ripple is wanted.
     */
    private fun toggleTitleRippleEffect(targetView: View, activateRipple: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val outValue = TypedValue()
            itemView.context.theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)
            targetView.foreground = if(activateRipple) itemView.context.getDrawable(outValue.resourceId) else null
        }
    }

    private val LOG_TAG = AdditionalContentsSetViewHolder::class.java.name
}

/*
 * Binds the footer row, which holds a nested vertical list of additional content sets and passes
 * selections on to the page listener. Each setup call builds a fresh adapter and layout manager,
 * hands over the sets, then installs a selection listener. A set title goes to the listener's
 * section navigation, playable content is played directly, and any other content opens its detail
 * page with the set's description.
 */
package fr.fenroren.ocs.screens.ui

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContent
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.ui.additionalcontents.AdditionalContentSetsAdapter

class AdditionalContentSetsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Assigned once in init from the row's inflated layout.
     */
    private val additionalContentsSetsRecyclerView: RecyclerView
    fun setupAdditionalContentsSets(
        context: Context,
        additionalContentSets: List<AdditionalContentSet>,
        serializedPageAdapterListener: SerializedPageAdapterListener?,
        imageLoaderHelper: ImageLoaderHelper,
        logger: Logger
    ) {
        // A new adapter is created on each bind, so nothing from the previous bind carries over.
        val additionalContentSetsAdapter = AdditionalContentSetsAdapter(imageLoaderHelper, logger)
        additionalContentsSetsRecyclerView.adapter = additionalContentSetsAdapter
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        additionalContentsSetsRecyclerView.layoutManager = linearLayoutManager
        additionalContentSetsAdapter.setAdditionalContentSets(additionalContentSets)
        // If the page listener is null, every selection is ignored.
        additionalContentSetsAdapter.setOnSelectionListener(object : AdditionalContentSetsAdapter.AdditionalContentSelectionListener {
            override fun onSelectAdditionalContentSetTitle(additionalContentSet: AdditionalContentSet) {
                serializedPageAdapterListener?.navigateToHboSection(additionalContentSet)
            }

            override fun onSelectAdditionalContent(
                additionalContentSet: AdditionalContentSet,
                additionalContent: AdditionalContent
            ) {
                // isPlayable decides whether the content plays at once or opens its detail page;
                // both calls pass the same link and id.
                if (additionalContent.isPlayable) {
                    serializedPageAdapterListener?.playGenericContent(additionalContent.detailLink, additionalContent.id)
                } else {
                    serializedPageAdapterListener?.navigateToContent(additionalContent.detailLink, additionalContent.id, additionalContentSet.description)
                }
            }
        })
    }

    /**
     * The lookup needs the item layout to contain this id, otherwise the non-null property gets no
     * view.
     */
    init {
        additionalContentsSetsRecyclerView = view.findViewById(R.id.additional_contents_sets_recyclerview)
    }
}

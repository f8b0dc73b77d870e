package fr.fenroren.ocs.screens.ui.additionalcontents

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContent
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

/**
 * Each row is one AdditionalContentSet, drawn by its own view holder.
 */
class AdditionalContentSetsAdapter(
    private val imageLoaderHelper: ImageLoaderHelper,
    private val logger: Logger,
) : RecyclerView.Adapter<AdditionalContentsSetViewHolder>() {
    /**
     * This stays null until setAdditionalContentSets is called, and the adapter reports zero rows
     * until then.
     */
    private var additionalContentsSets: List<AdditionalContentSet>? = null
    private var additionalContentSelectionListener: AdditionalContentSelectionListener? = null
    private var highLeftIconsHolder: HighLeftIconsHolder? = null
    private var highRightIconsHolder: HighRightIconsHolder? = null
    private val LOG_TAG = AdditionalContentSetsAdapter::class.java.name

    interface AdditionalContentSelectionListener {
        /**
         * Trigger an action when a user clicks on an additional content
         *
         * @param additionalContentSet The additional content set which the additional content belongs to
         * @param additionalContent The additional content selected
         */
        fun onSelectAdditionalContent(
            additionalContentSet: AdditionalContentSet,
            additionalContent: AdditionalContent,
        )

        /**
         * Trigger an action when a user clicks on an additional content set title
         *
         * @param additionalContentSet The additional content set selected
         */
        fun onSelectAdditionalContentSetTitle(additionalContentSet: AdditionalContentSet)
    }

    /**
     * Attach an additional content selection listener to the adapter
     *
     * @param additionalContentSelectionListener A class implementing [AdditionalContentSelectionListener]
     */
    fun setOnSelectionListener(additionalContentSelectionListener: AdditionalContentSelectionListener) {
        this.additionalContentSelectionListener = additionalContentSelectionListener
    }

    /**
     * Attach additional content sets to the adapter
     *
     * @param additionalContentSets A list of [AdditionalContentSet]
     */
    fun setAdditionalContentSets(additionalContentSets: List<AdditionalContentSet>) {
        this.additionalContentsSets = additionalContentSets
        // This rebinds every row, since no per-item change is computed.
        notifyDataSetChanged()
    }

    /**
     * Both icon holders are only read in onCreateViewHolder, so they must be set before rows are
     * created. Holders that already exist keep the old value.
     */
    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        this.highLeftIconsHolder = highLeftIconsHolder
    }

    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        this.highRightIconsHolder = highRightIconsHolder
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AdditionalContentsSetViewHolder {
        val additionalContentsSetView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_additional_contents_set, parent, false)
        return AdditionalContentsSetViewHolder(
            additionalContentsSetView,
            imageLoaderHelper,
            highLeftIconsHolder,
            highRightIconsHolder,
            logger,
        ).apply {
            // The listener is copied into the holder at creation. A listener set afterwards
            // reaches only holders created later.
            setOnSelectionListener(additionalContentSelectionListener)
        }
    }

    override fun getItemCount(): Int = additionalContentsSets?.size ?: 0

    override fun onBindViewHolder(
        holder: AdditionalContentsSetViewHolder,
        position: Int,
    ) {
        // The safe call covers only a null list. A position past the end of the list still throws.
        additionalContentsSets?.get(position)?.let {
            holder.bindView(it)
        }
    }
}

/*
 * Phone view holder that shows a single content by binding the first element of the given list
 * into the herozone_unique_content view through the base class helper.
 */
package fr.fenroren.ocs.screens.ui.replay.herozone

import android.view.View

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class ReplayHerozonePhoneViewHolder(
    itemView: View,
    imageLoaderHelper: ImageLoaderHelper,
    highLeftIconsHolder: HighLeftIconsHolder?,
    highRightIconsHolder: HighRightIconsHolder?,
    logger: Logger
) : AbstractReplayHerozoneViewHolder(
    itemView,
    imageLoaderHelper,
    highLeftIconsHolder,
    highRightIconsHolder,
    logger
) {
    private val LOG_TAG = ReplayHerozonePhoneViewHolder::class.java.name


    override fun bindView(herozoneContents: List<OverviewContent>) {
        // The adapter's phone branch passes a one-element list; an empty list would throw here.
        val content = herozoneContents.get(0)

        val herozoneUniqueContent = itemView.findViewById<View>(R.id.herozone_unique_content)
        setHerozoneContent(herozoneUniqueContent, content)
    }
}

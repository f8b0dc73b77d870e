/*
 * Binds a tablet herozone row of three overview contents: one large slot and two small stacked
 * slots. Each slot's view is found by id and handed to the inherited setHerozoneContent. The
 * parent class is built with the same image loader, icon holders and logger. Each slot binds
 * inside its own try, so an exception in one slot is logged and the remaining slots still bind.
 */
package fr.fenroren.ocs.screens.ui.replay.herozone

import android.util.Log
import android.view.View

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

class ReplayHerozoneTabletViewHolder(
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

    private val LOG_TAG = ReplayHerozoneTabletViewHolder::class.java.name

    /**
     * Needs at least three items. The indexing runs before any try block, so a list of two throws
     * IndexOutOfBoundsException from here, and items past index 2 are ignored.
     */
    override fun bindView(herozoneContents: List<OverviewContent>) {
        setBigHerozoneContent(herozoneContents[0])
        setSmallTopHerozoneContent(herozoneContents[1])
        setSmallBottomHerozoneContent(herozoneContents[2])
    }

    private fun setBigHerozoneContent(overviewContent: OverviewContent) {
        try {
            val holder = itemView.findViewById<View>(R.id.herozone_big_content)

            setHerozoneContent(holder, overviewContent)
        } catch (exception: Exception) {
            Log.e(LOG_TAG, "Failed to bind big herozone content", exception)
        }
    }

    private fun setSmallTopHerozoneContent(overviewContent: OverviewContent) {
        try {
            val holder = itemView.findViewById<View>(R.id.herozone_small_top_content)

            setHerozoneContent(holder, overviewContent)
        } catch (exception: Exception) {
            Log.e(LOG_TAG, "Failed to bind small top herozone content", exception)
        }
    }

    private fun setSmallBottomHerozoneContent(overviewContent: OverviewContent) {
        try {
            val holder = itemView.findViewById<View>(R.id.herozone_small_bottom_content)

            setHerozoneContent(holder, overviewContent)
        } catch (exception: Exception) {
            Log.e(LOG_TAG, "Failed to bind small bottom herozone content", exception)
        }
    }
}

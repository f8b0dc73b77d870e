/*
 * Shows still images on the player view before playback and pauses after each one. displayPreShow
 * runs the preroll step and then the parental-rating step, so the caller stays suspended for both
 * waits added together. displayContentImage shows the content image and does not wait. The image
 * loader passed to the constructor goes to the view only for images loaded from a URL.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.preshow

import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentEnums
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.ImageLoaderTool
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

class PreshowManagerImpl(private val imageLoaderTool: ImageLoaderTool) : PreshowManager {

    override suspend fun displayPreShow(
        content: OcsPlayerContent,
        ocsPlayerView: OcsPlayerView,
        ioScope: CoroutineScope
    ) {
        Logger.d(ConstantsOcs.LOG_TAG, "PreshowManagerImpl :: displayPreShow")
        displayPreroll(content, ocsPlayerView, ioScope)
        // This step starts only after the preroll wait has ended, because displayPreroll suspends
        // until then.
        displayCsa(content, ocsPlayerView, ioScope)
    }

    private suspend fun displayPreroll(
        content: OcsPlayerContent,
        ocsPlayerView: OcsPlayerView,
        ioScope: CoroutineScope
    ) {
        content.prerollImageUrl?.let {
            if (it.isNotEmpty()) {
                Logger.d(ConstantsOcs.LOG_TAG, "PreshowManagerImpl :: displayPreroll")
                // A content duration below the default is raised to the default: with a default of
                // 5, a value of 3 gives 5 and a value of 8 stays 8.
                val duration =
                    maxOf(
                        content.prerollDurationSeconds,
                        ConstantsOcs.CONTENT_DEFAULT_PREROLL_DURATION_SECONDS
                    )
                ocsPlayerView.displayPreshowImage(it, imageLoaderTool)
                // Seconds become milliseconds here. Awaiting the async delay suspends the caller
                // until the delay ends, and if ioScope is cancelled, await throws
                // CancellationException.
                ioScope.async { delay(duration * 1000L) }.await()
            }
        }
    }

    private suspend fun displayCsa(
        content: OcsPlayerContent,
        ocsPlayerView: OcsPlayerView,
        ioScope: CoroutineScope
    ) {
        val csa = ContentEnums.ParentalRatingEnum.fromParentRating(content.parentalRating)
        // A rating that maps to UNKNOWN shows no image and adds no wait.
        if (csa != ContentEnums.ParentalRatingEnum.UNKNOWN) {
            Logger.d(ConstantsOcs.LOG_TAG, "PreshowManagerImpl :: displayCsa")
            val duration = ConstantsOcs.CONTENT_DEFAULT_CSA_DURATION_SECONDS
            ocsPlayerView.displayPreshowImage(csa.drawableResId)
            ioScope.async { delay(duration * 1000L) }.await()
        }
    }

    override suspend fun displayContentImage(content: OcsPlayerContent, ocsPlayerView: OcsPlayerView) {
        // A null or empty URL is skipped with no log entry.
        content.imageUrl?.let {
            if (it.isNotEmpty()) {
                Logger.d(ConstantsOcs.LOG_TAG, "PreshowManagerImpl :: displayContentImage")
                ocsPlayerView.displayPreshowImage(it, imageLoaderTool)
            }
        }
    }
}

/*
 * Turns a playlist into the list of items sent to a cast receiver, reading each item's saved
 * bookmark to choose where it starts. Each playlist entry becomes one OcsCastContent, in playlist
 * order. The bookmark lookups are suspend calls made one at a time inside the loop. The first item
 * then carries all the others in its queue field, so the caller can load it and pass the rest
 * along.
 */
package fr.fenroren.ocs.player.cast.domain

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.TrailerOcsPlayerContent
import fr.fenroren.ocs.player.cast.models.OcsCastContent

class ConvertToCastQueueUseCase(
    private val logger: Logger,
    private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase
) {

    private val LOG_TAG = ConvertToCastQueueUseCase::class.java.name

    /**
     * Returns an empty list for a null or empty playlist; otherwise the result holds exactly one
     * item per playlist entry.
     */
    suspend fun execute(playlist: OcsPlaylist?): List<OcsCastContent> {
        logger.d(LOG_TAG, "_CAST_ execute::playlist size = ${playlist?.playlist?.size ?: "NULL!!"}")

        if (playlist == null) return emptyList()
        if (playlist.playlist.isEmpty()) return emptyList()
        val ocsCastQueue = mutableListOf<OcsCastContent>()
        playlist.playlist.forEach { ocsPlayerContent ->
            val title = if (ocsPlayerContent is SerializedOcsPlayerContent) {
                ocsPlayerContent.seriesTitle ?: ""
            } else {
                ocsPlayerContent.title ?: ""
            }
            val subTitle = if (ocsPlayerContent is SerializedOcsPlayerContent) {
                "${ocsPlayerContent.episodeNumber}/${ocsPlayerContent.seasonEpisodeCount}: ${ocsPlayerContent.title ?: ""}"
            } else if (ocsPlayerContent is LiveOcsPlayerContent) {
                ocsPlayerContent.subtitle ?: ""
            } else {
                ""
            }

            val contentId = ocsPlayerContent.contentId ?: ""
            val bookmarkOutput = getPlayerBookmarkUseCase.execute(contentId = contentId)
            // The bookmark position is treated as a percentage of the duration; any lookup that is
            // not a success starts the item at 0.
            val position = if (bookmarkOutput is Output.Success) {
                bookmarkOutput.result.position
            } else {
                0f
            }
            val contentDurationSeconds = ocsPlayerContent.durationSeconds
            // With durationSeconds 3000 and endCreditsTcIn 2700 this is 90, so a bookmark at 95
            // lies past the credits and is reset to 0.
            val endCreditsStartPercent = ocsPlayerContent.endCreditsTcIn.toFloat() / contentDurationSeconds * 100f
            // A bookmark past the end credits restarts the content from the beginning
            val bookmarkPercent = if (endCreditsStartPercent > 0f && position > endCreditsStartPercent) {
                0f
            } else {
                position
            }
            // Converts the percentage to milliseconds: 3000 s at 50 percent gives 3000 * 1000 * 50
            // / 100 = 1,500,000 ms.
            val time = (contentDurationSeconds * 1000 * bookmarkPercent / 100f).toLong()

            ocsCastQueue.add(
                OcsCastContent(
                    cid = ocsPlayerContent.cid ?: "",
                    whatsOnId = ocsPlayerContent.contentId ?: "",
                    title = title,
                    subTitle = subTitle,
                    durationMillis = ocsPlayerContent.durationSeconds * 1_000L,
                    listOf(ocsPlayerContent.imageUrl ?: ""),
                    isLive = ocsPlayerContent.isLive,
                    detailLink = ocsPlayerContent.detailLink ?: "",
                    titleYoubora = ocsPlayerContent.youboraContentTitle
                        ?: "",
                    isTrailer = ocsPlayerContent is TrailerOcsPlayerContent,
                    playPosition = time,
                )
            )
        }

        logger.d(LOG_TAG, "_CAST_ execute::ocsCastQueue size = ${ocsCastQueue.size}")
        if (ocsCastQueue.isNotEmpty()) {
            // Only the first item is given a queue here, holding every later item in order; the
            // later items are not given one.
            ocsCastQueue[0].queue = ocsCastQueue.drop(1)
        }
        // The list is non-empty here, because the early returns leave a non-empty playlist and
        // every entry adds one item.
        logger.d(LOG_TAG, "_CAST_ execute::ocsCastQueue[0].queue size = ${ocsCastQueue[0].queue.size}")

        if (ocsCastQueue[0].queue.isNotEmpty()) {
            ocsCastQueue[0].queue.forEachIndexed { i, castContentQueued ->
                logger.d(LOG_TAG, "_CAST_ execute::ocsCastQueue at index: $i castContentQueued = ${castContentQueued.title}|${castContentQueued.subTitle}")
            }
        }
        return ocsCastQueue
    }
}

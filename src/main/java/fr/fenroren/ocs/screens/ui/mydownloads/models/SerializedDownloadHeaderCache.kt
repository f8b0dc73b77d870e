/*
 * Combines one series' stored download header with the live download cache passed to each call, to
 * answer questions about the series. It reports which episodes count, their combined progress and
 * statuses, where playback should start and which episode to download next. Nearly every method
 * starts from getEpisodeDownloadContentsList, which merges the cache's added episodes with the
 * header's episodes, drops removed ids and sorts the result. For each episode, the status and
 * percent come from the cache's update when it has one, else from the header's initial update.
 * Playlist methods walk the header's player content list in its own order.
 */
package fr.fenroren.ocs.screens.ui.mydownloads.models

import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent.EpisodeDownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader.SerializedDownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import kotlin.math.roundToInt

/**
 * Keeps no mutable state. Results depend only on the header, the bookmark use case and the cache
 * argument.
 */
data class SerializedDownloadHeaderCache(
    val downloadHeader: SerializedDownloadHeader,
    private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase
) {
    /**
     * Read once at construction. getCompleteOfflinePlaylist and the playlist fallbacks hand back
     * this same list.
     */
    private val offlinePlaylist = downloadHeader.ocsPlayerContentsList

    /**
     * Treats three statuses as failure: FAILED, NO_CONNECTIVITY and NO_MOBILE_DATA_PERMISSION. It
     * is true when any episode is in any of them, and each status needs its own pass over the
     * episode list.
     */
    fun hasFailedDownloadUpdateInSeries(ongoingDownloadCache: OngoingDownloadCache): Boolean {
        return hasDownloadUpdateInSeries(ongoingDownloadCache, DownloadStatus.FAILED) ||
            hasDownloadUpdateInSeries(ongoingDownloadCache, DownloadStatus.NO_CONNECTIVITY) ||
            hasDownloadUpdateInSeries(ongoingDownloadCache, DownloadStatus.NO_MOBILE_DATA_PERMISSION)
    }

    fun hasStoppedDownloadUpdateInCache(ongoingDownloadCache: OngoingDownloadCache) = hasDownloadUpdateInSeries(ongoingDownloadCache, DownloadStatus.STOPPED)

    fun hasDownloadingDownloadUpdateInSeries(ongoingDownloadCache: OngoingDownloadCache) = hasDownloadUpdateInSeries(ongoingDownloadCache, DownloadStatus.DOWNLOADING)

    fun hasQueuedDownloadUpdateInSeries(ongoingDownloadCache: OngoingDownloadCache) = hasDownloadUpdateInSeries(ongoingDownloadCache, DownloadStatus.QUEUED)

    private fun hasDownloadUpdateInSeries(ongoingDownloadCache: OngoingDownloadCache, downloadStatus: DownloadStatus): Boolean {
        // With an empty cache the stored initial statuses are checked; otherwise cached
        // updates count, and episodes with no cached update fall back to their initial
        // status.
        if (ongoingDownloadCache.isEmpty()) {
            if (getEpisodeDownloadContentsList(ongoingDownloadCache).any { it.initialDownloadUpdate.status == downloadStatus }) {
                return true
            }
        } else {
            getEpisodeDownloadContentsList(ongoingDownloadCache).forEach {
                // Returns at the first episode whose effective status matches, so later episodes
                // are not read.
                val cachedDownloadUpdate = ongoingDownloadCache.getCachedDownloadUpdate(it.episodeId) ?: it.initialDownloadUpdate
                if (cachedDownloadUpdate.status == downloadStatus) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Averages the effective percents over every episode, clamping negatives to zero. For example,
     * 100, 50 and -1 give 150 / 3 = 50. With no episodes the result is 0 rather than a division by
     * zero.
     */
    fun getGlobalPercent(ongoingDownloadCache: OngoingDownloadCache): Int {
        var globalPercent = 0f
        getEpisodeDownloadContentsList(ongoingDownloadCache).forEach {
            ongoingDownloadCache.getCachedDownloadUpdate(it.episodeId)?.let { downloadUpdate ->
                globalPercent += downloadUpdate.percentDownloaded.coerceAtLeast(0f)
            } ?: run {
                globalPercent += it.initialDownloadUpdate.percentDownloaded.coerceAtLeast(0f)
            }
        }
        val totalCount = getTotalCount(ongoingDownloadCache)
        return if (totalCount > 0) (globalPercent / totalCount).roundToInt() else 0
    }

    /**
     * Ids come out in the sorted episode order, since that list is walked as is.
     */
    fun getCompletedDownloadContentIds(ongoingDownloadCache: OngoingDownloadCache): List<String> {
        val completedDownloadContentIds = mutableListOf<String>()
        getEpisodeDownloadContentsList(ongoingDownloadCache).forEach {
            val downloadUpdate = ongoingDownloadCache.getCachedDownloadUpdate((it.episodeId)) ?: it.initialDownloadUpdate
            if (downloadUpdate.status == DownloadStatus.COMPLETED) {
                completedDownloadContentIds.add(it.episodeId)
            }
        }
        return completedDownloadContentIds
    }

    fun getTotalCount(ongoingDownloadCache: OngoingDownloadCache) = getEpisodeDownloadContentsList(ongoingDownloadCache).size

    /**
     * Only episodes whose license has seconds left are considered. With none, the result is an
     * empty list, not the full playlist.
     */
    suspend fun getPlaylistFromNextEpisodeToWatch(ongoingDownloadCache: OngoingDownloadCache): List<OcsPlayerContent> {
        var lastWatchedEpisodeBookmark: Bookmark? = null
        val sessionAvailableContentIds =
            getEpisodeDownloadContentsList(ongoingDownloadCache).filter { it.licenseRemainingSeconds > 0L }.map { it.episodeId }
        if (sessionAvailableContentIds.isEmpty()) return emptyList()

        sessionAvailableContentIds.forEach {
            // Bookmarks are fetched one id at a time. The one with the latest creationDate wins,
            // and failed lookups are skipped without ending the loop.
            when (val output = getPlayerBookmarkUseCase.execute(it)) {
                is Output.Success -> lastWatchedEpisodeBookmark =
                    lastWatchedEpisodeBookmark?.let { playerBookmark ->
                        if (output.result.creationDate.after(playerBookmark.creationDate)) {
                            output.result
                        } else {
                            playerBookmark
                        }
                    } ?: run { output.result }
                else -> return@forEach
            }
        }

        // When the bookmark's content is not in the playlist the sub-playlist is empty, so the
        // whole offline playlist is played.
        val subPlaylist = getSubPlaylist(lastWatchedEpisodeBookmark, ongoingDownloadCache)
        return subPlaylist.ifEmpty { offlinePlaylist }
    }

    /**
     * With a bookmark, starts at the playlist item whose contentId matches the bookmark. Without
     * one, starts at the first item with a live license. In both cases every later item is kept,
     * whatever its license.
     */
    private fun getSubPlaylist(lastWatchedEpisodeBookmark: Bookmark?, ongoingDownloadCache: OngoingDownloadCache): List<OcsPlayerContent> {
        val sessionAvailableContentIds =
            getEpisodeDownloadContentsList(ongoingDownloadCache).filter { it.licenseRemainingSeconds > 0L }.map { it.episodeId }
        val subPlaylist = mutableListOf<OcsPlayerContent>()
        offlinePlaylist.forEach { content ->
            lastWatchedEpisodeBookmark?.let {
                // Once the first item is added the list is non-empty, so each following item is
                // appended too.
                if (subPlaylist.isNotEmpty() || content.contentId == it.contentId) {
                    subPlaylist.add(content)
                }
            } ?: run {
                if (subPlaylist.isNotEmpty() || sessionAvailableContentIds.contains(content.contentId)) {
                    subPlaylist.add(content)
                }
            }
        }
        // For example, end credits at 2400 s of 2700 s give a threshold of about 88.9. A bookmark
        // position of 90 then drops the first item. The size check keeps at least one item.
        val firstAvailableContent = subPlaylist.getOrNull(0)
        // Skip the first episode once the bookmark has reached its end credits
        val fromIndex =
            if (subPlaylist.size > 1 && firstAvailableContent != null && (
                    (lastWatchedEpisodeBookmark?.position ?: -1f) >= (
                        firstAvailableContent.endCreditsTcIn.toFloat() / firstAvailableContent.durationSeconds * 100
                        )
                )
            ) {
                1
            } else {
                0
            }
        return subPlaylist.subList(fromIndex, subPlaylist.size)
    }

    fun getCompleteOfflinePlaylist() = offlinePlaylist

    /**
     * Public overload that starts at the given id. An unknown id falls back to the full playlist.
     */
    fun getSubPlaylist(firstEpisodeId: String): List<OcsPlayerContent> {
        val subPlaylist = mutableListOf<OcsPlayerContent>()
        offlinePlaylist.forEach { content ->
            if (subPlaylist.isNotEmpty() || content.contentId == firstEpisodeId) {
                subPlaylist.add(content)
            }
        }
        return subPlaylist.ifEmpty { offlinePlaylist }
    }

    /**
     * Picks the playlist item right after the last playlist position whose id is in the episode
     * list. For example, with playlist A, B, C and episodes A and B, the answer is C. When the
     * last match is the final item, or nothing matches, the result is null.
     */
    fun findNextEpisodeToDownload(ongoingDownloadCache: OngoingDownloadCache): OcsPlayerContent? {
        val downloadedLicensedEpisodeIds = getEpisodeDownloadContentsList(ongoingDownloadCache).map { it.episodeId }
        var nextEpisodeId = ""
        offlinePlaylist.forEachIndexed { index, content ->
            if (downloadedLicensedEpisodeIds.contains(content.contentId)) {
                nextEpisodeId = offlinePlaylist.getOrNull(index + 1)?.contentId ?: ""
            }
        }
        return if (nextEpisodeId.isNotEmpty()) {
            offlinePlaylist.firstOrNull { content -> content.contentId == nextEpisodeId }
        } else {
            null
        }
    }

    /**
     * Uses the first episode of the sorted list, and OTHER when the series has no episodes left.
     */
    fun getContentCategory(ongoingDownloadCache: OngoingDownloadCache): ContentCategory {
        val firstEpisode = getEpisodeDownloadContentsList(ongoingDownloadCache).getOrNull(0)
        return firstEpisode?.contentCategory ?: ContentCategory.OTHER
    }

    fun getEpisodeDownloadContentsList(ongoingDownloadCache: OngoingDownloadCache): List<EpisodeDownloadContent> {
        // Keyed by episodeId so that each episode appears once.
        val distinctEpisodeDownloadContents = mutableMapOf<String, EpisodeDownloadContent>()
        ongoingDownloadCache.getAddedEpisodeDownloadContentsList(downloadHeader.seriesId).forEach { distinctEpisodeDownloadContents[it.episodeId] = it }
        // Written after the cache's added episodes, so on a duplicate id the header's entry
        // replaces the cached one.
        downloadHeader.episodes.forEach { distinctEpisodeDownloadContents[it.episodeId] = it }
        val removedDownloadIds = ongoingDownloadCache.getRemovedDownloadIds()
        val filteredEpisodeDownloadContents = distinctEpisodeDownloadContents.values.filter { !removedDownloadIds.contains(it.episodeId) }
        // The category is read before sorting, from map insertion order, and it alone chooses the
        // sort below.
        val firstEpisode = filteredEpisodeDownloadContents.getOrNull(0)
        val contentCategory = firstEpisode?.contentCategory ?: ContentCategory.OTHER
        val sortedEpisodeDownloadContents =
            if (contentCategory == ContentCategory.MAGAZINE) {
                // order by episodeNumber desc
                filteredEpisodeDownloadContents.sortedByDescending { it.episodeNumber }
            } else {
                // Non-magazine series sort ascending by season, then by episode number within a
                // season.
                filteredEpisodeDownloadContents.sortedWith(
                    compareBy({ it.seasonNumber }, { it.episodeNumber })
                )
            }
        return sortedEpisodeDownloadContents
    }
}

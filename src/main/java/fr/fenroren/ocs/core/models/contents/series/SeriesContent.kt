/*
 * Holds a series with its seasons, a bookmark flag and a mutable favourite flag, and checks
 * whether any episode in any season has a bookmark date.
 */
package fr.fenroren.ocs.core.models.contents.series

import java.util.Date

/**
 * Series class
 */
data class SeriesContent(
    val seriesId: String,
    val title: String,
    val selectId: String,
    //Series bookmark
    val isBookmarkable: Boolean,
    val seasonsList: List<Season>,
    var favourite: Boolean = false,
    val trailerDetailLink: String
) {
    /**
     * Stops at the first match; returns false when there are no seasons or no episodes.
     */
    fun hasWatchedEpisode(): Boolean {
        for (season in seasonsList) {
            for (episode in season.episodesList) {
                // Date equality compares milliseconds, so an epoch date counts as unwatched.
                if (episode.bookmarkCreationDate != Date(0)) {
                    return true
                }
            }
        }
        return false
    }
}

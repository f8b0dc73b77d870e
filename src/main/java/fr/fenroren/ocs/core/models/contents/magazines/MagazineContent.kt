/*
 * Holds one magazine's display data, with its episodes and extra content sets, and reports whether
 * any episode carries a real bookmark date.
 */
package fr.fenroren.ocs.core.models.contents.magazines

import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet

import java.util.Date

data class MagazineContent(
    val magazineId: String,
    val title: String,
    val selectId: String,
    val isBookmarkable: Boolean,
    val pitch: String,
    val imageUrl: String,
    val fullScreenImageUrl: String,
    val episodesList: List<Episode>,
    val additionalContentSets: List<AdditionalContentSet>,
    var favourite: Boolean = false,
    val trailerDetailLink: String,
) {
    // An episode counts as watched once its bookmark date differs from the epoch placeholder
    fun hasWatchedEpisode(): Boolean {
        // Returns on the first episode whose date is not the epoch, so an empty episode list gives
        // false; Date equality compares milliseconds.
        episodesList.forEach { episode ->
            if (episode.bookmarkCreationDate != Date(0)) {
                return true
            }
        }
        return false
    }
}

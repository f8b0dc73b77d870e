package fr.fenroren.ocs.core.domain.bookmarks

import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import java.util.Date

/**
 * Save bookmark corresponding to the [contentId] as a favourite if [isFavourite] = true
 * else save it as non favourite.
 * @param bookmarksRepository The repository of bookmarks to get data from.
 */
public class SaveFavouriteBookmarkUseCase(
    private val bookmarksRepository: BookmarksRepository,
    private val ocsErrorFactory: OcsErrorFactory
) {
    /**
     * Save bookmark corresponding to the [contentId] as a favourite if [isFavourite] = true
     * else save it as non favourite.
     *
     * @param platforms The current platform to request bookmarks from.
     * @param appVersion The application version.
     * @param contentId : Id of the content to associate to the bookmark.
     * @param isFavourite : True if the favourite needs to be saved as a favourite else false.
     * @param trackingManager Gives access to tracking processus.
     */
    public suspend fun execute(platforms: Platforms, appVersion: String, contentId: String, isFavourite: Boolean, trackingManager: TrackingManager) {
        // One bookmark value serves both branches, and only contentId comes from the caller. The
        // other fields are fixed, with the current time as the date.
        val bookmark = Bookmark(contentId, Bookmark.CreatorType.FAVOURITE, 0.0f, Date(), true)
        // False deletes the bookmark, and true puts it as a one-element list.
        val output = if (!isFavourite) {
            bookmarksRepository.deleteBookmark(platforms, appVersion, bookmark)
        } else {
            bookmarksRepository.putAndSetBookmarks(platforms, appVersion, listOf(bookmark))
        }

        // Failures are tracked but not returned, so callers never learn whether the change reached
        // the server.
        if (output is Output.Error) {
            val ocsError = ocsErrorFactory.getOcsError(platforms, OcsErrorFactory.ErrorOrigin.API_BOOKMARK,
                output.errorCode, output.errorResponse, output.exception, "", "")

            trackingManager.trackError(ocsError, "undefined")
        }
    }
}

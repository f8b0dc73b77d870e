package fr.fenroren.ocs.core.domain.bookmarks

import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository

/**
 * Fetches bookmarks list from OCS server.
 * @param bookmarksRepository The repository of bookmarks to get data from.
 */
public class FetchBookmarksUseCase(
    private val bookmarksRepository: BookmarksRepository,
    private val ocsErrorFactory: OcsErrorFactory

) {
    /**
     * Fetches bookmarks list returned by the OCS server.
     *
     * @param platforms The current platform to request bookmarks from.
     * @param appVersion The application version.
     * @param trackingManager Gives access to tracking processus.
     * @return List of bookmarks.
     */
    public suspend fun execute(platforms: Platforms, appVersion: String, trackingManager: TrackingManager): Output<List<Bookmark>> {
        // The repository result is returned below unchanged, so callers still receive an Error and
        // must handle it themselves; this block only reports it to tracking.
        val bookmarks = bookmarksRepository.fetchAndStoreBookmarks(platforms, appVersion)
        if (bookmarks is Output.Error) {
            // The two trailing arguments are always empty strings here, as in the other bookmark
            // use cases.
            val ocsError = ocsErrorFactory.getOcsError(platforms, OcsErrorFactory.ErrorOrigin.API_BOOKMARK,
                    bookmarks.errorCode, bookmarks.errorResponse, bookmarks.exception, "", "")

            trackingManager.trackError(ocsError, "undefined")
        }
        return bookmarks
    }
}

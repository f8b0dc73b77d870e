package fr.fenroren.ocs.core.domain.bookmarks

import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository

/**
 * Put on the OCS server bookmarks not yet synced.
 * @param bookmarksRepository The repository of bookmarks to get data from.
 */
public class PutUnsyncBookmarksUseCase(
    private val bookmarksRepository: BookmarksRepository,
    private val ocsErrorFactory: OcsErrorFactory

) {
    /**
     * Put on the OCS server bookmarks not yet synced.
     *
     * @param platforms The current platform to request bookmarks from.
     * @param appVersion The application version.
     * @param trackingManager Gives access to tracking processus.
     */
    public suspend fun execute(platforms: Platforms, appVersion: String, trackingManager: TrackingManager) {
        val unsyncBookmarks = bookmarksRepository.getLocaleUnsyncBookmarks()
        // With nothing to send, this returns early, so neither the server call nor error tracking
        // happens.
        if (unsyncBookmarks.isEmpty()) {
            return
        }
        val result = bookmarksRepository.putAndSetBookmarks(platforms, appVersion, unsyncBookmarks)
        // A failure is only tracked: the method returns Unit, so the caller cannot tell whether
        // the sync succeeded.
        if (result is Output.Error) {
            val ocsError = ocsErrorFactory.getOcsError(platforms, OcsErrorFactory.ErrorOrigin.API_BOOKMARK,
                result.errorCode, result.errorResponse, result.exception, "", "")

            trackingManager.trackError(ocsError, "undefined")
        }
    }
}

/*
 * Syncs bookmarks for a platform only when the user is logged in: unsynced bookmarks are put
 * first, then bookmarks are fetched and that output is returned. A logged-out user gets an empty
 * success without either bookmark call.
 */
package fr.fenroren.ocs.screens.domain

import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.bookmarks.FetchBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.PutUnsyncBookmarksUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output

class SyncBookmarksUseCase(
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val putUnsyncBookmarksUseCase: PutUnsyncBookmarksUseCase,
    private val fetchBookmarksUseCase: FetchBookmarksUseCase
) {
    suspend fun execute(
        platforms: Platforms,
        trackingManager: TrackingManager
    ): Output<List<Bookmark>> {
        val isLoggedIn = getAuthStatusUseCase.execute(platforms)
        return if (isLoggedIn) {
            // The put output is not returned; it runs before the fetch so the fetched list can
            // reflect it.
            putUnsyncBookmarksUseCase.execute(platforms, "2.4.6", trackingManager)
            fetchBookmarksUseCase.execute(platforms, "2.4.6", trackingManager)
        } else {
            // Success with an empty list, not an error, so callers treat logged-out as having no
            // bookmarks.
            Output.Success(emptyList())
        }
    }
}

/*
 * Declares bookmark storage. Network operations take the platform and app version and wrap their
 * result in Output: delete, fetch-and-store and putAndSetBookmarks. Local operations return plain
 * values and cover single lookups by content id, unsynchronised bookmarks, the full player list, a
 * favourite check, a single write and clearing everything.
 */
package fr.fenroren.ocs.core.repositories.repo

import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output

interface BookmarksRepository {
    suspend fun deleteBookmark(
        platforms: Platforms,
        appVersion: String,
        bookmark: Bookmark
    ): Output<Unit>

    suspend fun deleteLocaleAll()
    suspend fun fetchAndStoreBookmarks(
        platforms: Platforms,
        appVersion: String
    ): Output<List<Bookmark>>

    suspend fun getAllPlayerBookmarks(): List<Bookmark>
    suspend fun getLocalePlayerBookmark(contentId: String): Output<Bookmark>
    suspend fun getLocaleUnsyncBookmarks(): List<Bookmark>
    suspend fun isFavourite(contentId: String): Boolean
    suspend fun putAndSetBookmarks(
        platforms: Platforms,
        appVersion: String,
        bookmarks: List<Bookmark>
    ): Output<List<Bookmark>>

    suspend fun setLocaleBookmark(bookmark: Bookmark)
}

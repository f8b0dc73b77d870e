package fr.fenroren.ocs.core.domain.bookmarks

import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository

/**
 * Get last saved bookmarks on device.
 * @param bookmarksRepository The repository of bookmarks to get data from.
 */
public class GetAllPlayerBookmarksUseCase(
    private val bookmarksRepository: BookmarksRepository
) {
    /**
     * Get last saved bookmarks on device.
     *
     */
    public suspend fun execute(): List<Bookmark> {
        // No platform or app version is passed and nothing is tracked; the repository's list is
        // returned as is.
        return bookmarksRepository.getAllPlayerBookmarks()
    }
}

package fr.fenroren.ocs.core.domain.bookmarks

import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository

/**
 * Get last saved bookmark on device.
 * @param bookmarksRepository The repository of bookmarks to get data from.
 */
public class GetPlayerBookmarkUseCase(
    private val bookmarksRepository: BookmarksRepository
) {
    /**
     * Get last saved bookmark on device.
     *
     * @param contentId : Id of the content to identify bookmark.
     */
    public suspend fun execute(contentId: String): Output<Bookmark> {
        // The Output is returned unchanged; unlike the fetch and put use cases, an Error is not
        // reported to tracking here.
        return bookmarksRepository.getLocalePlayerBookmark(contentId)
    }
}

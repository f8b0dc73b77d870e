package fr.fenroren.ocs.core.domain.bookmarks

import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import java.util.Date

/**
 * Save the player position of a content on device.
 * @param bookmarksRepository The repository of bookmarks to save data to.
 */
class SavePlayerBookmarkUseCase(
    private val bookmarksRepository: BookmarksRepository
) {
    /**
     * @param contentId : Id of the content to associate to the bookmark.
     * @param position : Position in percent of the content duration.
     * @param isLocale : True while the bookmark is only on the device, so that
     * PutUnsyncBookmarksUseCase sends it to the server; false for a position that came from it.
     */
    suspend fun execute(contentId: String, position: Float, isLocale: Boolean = true) {
        bookmarksRepository.setLocaleBookmark(
            Bookmark(contentId, Bookmark.CreatorType.PLAYER, position, Date(), isLocale)
        )
    }
}

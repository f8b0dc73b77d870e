package fr.fenroren.ocs.core.domain.bookmarks

import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository

/**
 * Get the bookmark corresponding to [contentId] and return true if it's considered as a favourite
 * else false.
 * @param bookmarksRepository The repository of bookmarks to get data from.
 */
public class GetFavouriteBookmarkUseCase(
    private val bookmarksRepository: BookmarksRepository
) {
    /**
     * Get the bookmark corresponding to [contentId] and return true if it's considered as a favourite
     * else false.
     *
     * @param contentId : Id of the content to identify bookmark and check status.
     *
     * @return True if stored bookmark is favourite else false.
     */
    public suspend fun execute(contentId: String): Boolean {
        // This delegates entirely to the repository and tracks nothing, so the result for an
        // unknown contentId depends on isFavourite alone.
        return bookmarksRepository.isFavourite(contentId)
    }
}

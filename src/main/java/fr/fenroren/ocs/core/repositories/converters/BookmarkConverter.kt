/*
 * Maps bookmarks between the remote DTO, the local database entity and the app model. Converting a
 * DTO replaces a missing id or creator with an empty string and a missing creation date with 0
 * epoch milliseconds, and marks the entity as not locale. Model-to-entity keeps the model's
 * isLocale flag, and only the model-to-DTO direction rounds the position.
 */
package fr.fenroren.ocs.core.repositories.converters

import fr.fenroren.ocs.core.locale.entities.BookmarkEntity
import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.remote.dto.BookmarkDto

import java.text.DecimalFormat
import java.util.Date

class BookmarkConverter {

    fun convertDtoToEntity(bookmarkDto: BookmarkDto): BookmarkEntity = BookmarkEntity(
        id = bookmarkDto.id ?: "",
        creator = bookmarkDto.creator ?: "",
        position = bookmarkDto.position,
        creationDateTime = bookmarkDto.creationdate?.time ?: 0,
        isLocale = false
    )

    /**
     * Creator text is turned back into a CreatorType, and a stored time of 0 becomes the epoch
     * date.
     */
    fun convertEntityToModel(bookmarkEntity: BookmarkEntity): Bookmark = Bookmark(
        contentId = bookmarkEntity.id,
        creator = Bookmark.CreatorType.getFromValue(bookmarkEntity.creator),
        position = bookmarkEntity.position,
        creationDate = Date(bookmarkEntity.creationDateTime),
        isLocale = bookmarkEntity.isLocale
    )

    fun convertModelToDto(bookmark: Bookmark): BookmarkDto {
        // Round to two decimals; a locale decimal comma is turned into a dot before parsing
        val position = try {
            DecimalFormat("#.##").format(bookmark.position).replace(",", ".").toFloat()
        } catch (e: Exception) {
            bookmark.position
        }
        return BookmarkDto(
            id = bookmark.contentId,
            creator = bookmark.creator.value,
            position = position,
            creationdate = bookmark.creationDate
        )
    }

    fun convertModelToEntity(bookmark: Bookmark): BookmarkEntity = BookmarkEntity(
        id = bookmark.contentId,
        creator = bookmark.creator.value,
        position = bookmark.position,
        creationDateTime = bookmark.creationDate.time,
        isLocale = bookmark.isLocale
    )
}

/*
 * Defines the Room row for the bookmarks table, one column per property, each named from the
 * BookmarksColumnNames constants.
 */
package fr.fenroren.ocs.core.locale.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key allows one row per id and creator pair, so the same id under another creator
 * is a separate row.
 */
@Entity(
    tableName = BookmarksTable.BOOKMARKS_TABLE_NAME,
    primaryKeys = [BookmarksColumnNames.BOOKMARK_ID, BookmarksColumnNames.BOOKMARK_CREATOR]
)
data class BookmarkEntity (
    @ColumnInfo(name = BookmarksColumnNames.BOOKMARK_ID)
    val id: String,
    @ColumnInfo(name = BookmarksColumnNames.BOOKMARK_CREATOR)
    val creator: String,
    @ColumnInfo(name = BookmarksColumnNames.BOOKMARK_POSITION)
    val position: Float,
    @ColumnInfo(name = BookmarksColumnNames.BOOKMARK_DATE)
    val creationDateTime: Long,
    @ColumnInfo(name = BookmarksColumnNames.BOOKMARK_IS_LOCALE)
    val isLocale: Boolean
)

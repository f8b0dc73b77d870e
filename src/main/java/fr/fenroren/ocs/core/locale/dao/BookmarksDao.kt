/*
 * Reads, writes and deletes rows of the bookmarks table through Room-generated queries, looking up
 * a single bookmark by its id together with its creator.
 */
package fr.fenroren.ocs.core.locale.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.fenroren.ocs.core.locale.entities.BookmarkEntity

@Dao
abstract class BookmarksDao {
    /**
     * REPLACE deletes any row whose key clashes and inserts the new one; the returned array holds
     * one row id per input, in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertOrUpdateBookmarks(bookmarks: List<BookmarkEntity>): Array<Long>

    @Query("SELECT * FROM bookmarks_table")
    abstract suspend fun getBookmarks(): List<BookmarkEntity>

    @Query("SELECT * FROM bookmarks_table WHERE bookmark_id = :contentId AND bookmark_creator = :creator")
    abstract suspend fun getBookmark(contentId: String, creator: String): BookmarkEntity?

    @Query("SELECT * FROM bookmarks_table WHERE bookmark_creator = :creator")
    abstract suspend fun getAllPlayerBookmarks(creator: String): List<BookmarkEntity>

    /**
     * Removes nothing, and raises no error, when no row matches both values.
     */
    @Query("DELETE FROM bookmarks_table WHERE bookmark_id = :contentId AND bookmark_creator = :creator")
    abstract suspend fun deleteBookmark(contentId: String, creator: String)

    @Query("DELETE FROM bookmarks_table ")
    abstract suspend fun deleteAll()

    /**
     * COUNT(*) yields 0 on an empty table.
     */
    @Query("SELECT COUNT(*) FROM bookmarks_table")
    abstract suspend fun getRowCount(): Int

    /**
     * Only rows saved locally (not yet echoed by the server) are returned.
     */
    @Query("SELECT * FROM bookmarks_table WHERE bookmark_is_locale = 1")
    abstract suspend fun getUnsyncBookmarks(): List<BookmarkEntity>
}

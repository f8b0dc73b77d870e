/*
 * Holds the table name under which BookmarkEntity rows are stored.
 */
package fr.fenroren.ocs.core.locale.entities

object BookmarksTable {
    const val BOOKMARKS_TABLE_NAME = "bookmarks_table"
}

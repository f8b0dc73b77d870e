/*
 * Holds the column names that BookmarkEntity maps its five properties to.
 */
package fr.fenroren.ocs.core.locale.entities

object BookmarksColumnNames {
    const val BOOKMARK_ID = "bookmark_id"
    const val BOOKMARK_CREATOR = "bookmark_creator"
    const val BOOKMARK_POSITION = "bookmark_position"
    const val BOOKMARK_DATE = "bookmark_date"
    const val BOOKMARK_IS_LOCALE = "bookmark_is_locale"

}

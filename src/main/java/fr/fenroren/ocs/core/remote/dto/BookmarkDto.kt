package fr.fenroren.ocs.core.remote.dto

import java.util.Date

/**
 * [BookmarkDto] data class.
 *
 * @property id the bookmark ID.
 * @property creator the user that created the bookmark.
 * @property position the bookmarked position.
 * @property creationdate the date the user created the bookmark.
 */
data class BookmarkDto(val id: String? = null, val creator: String? = null, val position: Float, val creationdate: Date? = null)

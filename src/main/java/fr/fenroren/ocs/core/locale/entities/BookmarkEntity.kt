package fr.fenroren.ocs.core.locale.entities

/**
 * Data class equality covers every field, so the same id with a different position is unequal.
 */
data class BookmarkEntity (
    val id: String,
    val creator: String,
    val position: Float,
    val creationDateTime: Long,
    val isLocale: Boolean
)

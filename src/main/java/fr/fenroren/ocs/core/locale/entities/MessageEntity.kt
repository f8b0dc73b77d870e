package fr.fenroren.ocs.core.locale.entities

/**
 * All three fields are non-null, so a missing title or body needs a value first.
 */
data class MessageEntity (
    val key: String,
    val title: String,
    val body : String
)

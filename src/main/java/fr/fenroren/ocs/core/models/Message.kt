package fr.fenroren.ocs.core.models

/**
 * Message identified by a key, with a title and a body
 */
data class Message(
    val key: MessageKey,
    val title: String,
    val body: String
)

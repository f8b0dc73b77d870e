/*
 * Holds the column names that MessageEntity maps its properties to.
 */
package fr.fenroren.ocs.core.locale.entities

object MessagesColumnNames {
    const val MESSAGE_KEY = "message_key"
    const val MESSAGE_TITLE = "message_title"
    const val MESSAGE_BODY = "message_body"
}

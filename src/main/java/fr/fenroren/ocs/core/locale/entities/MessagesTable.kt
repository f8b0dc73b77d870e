/*
 * Holds the table name under which MessageEntity rows are stored.
 */
package fr.fenroren.ocs.core.locale.entities

object MessagesTable {
    const val MESSAGES_TABLE_NAME = "messages_table"
}

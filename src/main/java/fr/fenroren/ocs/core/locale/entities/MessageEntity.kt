/*
 * Defines the Room row for the messages table, which holds a key, a title and a body.
 */
package fr.fenroren.ocs.core.locale.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The key is the only primary key, so each key maps to one message.
 */
@Entity(tableName = MessagesTable.MESSAGES_TABLE_NAME)
data class MessageEntity (
    @PrimaryKey @ColumnInfo(name = MessagesColumnNames.MESSAGE_KEY)
    val key: String,
    @ColumnInfo(name = MessagesColumnNames.MESSAGE_TITLE)
    val title: String,
    @ColumnInfo(name = MessagesColumnNames.MESSAGE_BODY)
    val body : String
)

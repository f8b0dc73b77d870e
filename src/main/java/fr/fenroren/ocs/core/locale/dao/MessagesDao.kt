/*
 * Stores keyed messages in the messages table and fetches them one key at a time, with bulk
 * replace-insert, wipe and count.
 */
package fr.fenroren.ocs.core.locale.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.fenroren.ocs.core.locale.entities.MessageEntity

@Dao
abstract class MessagesDao {
    /**
     * Null when no message has this key.
     */
    @Query("SELECT * FROM messages_table WHERE message_key = :messageKey")
    abstract suspend fun getMessage(messageKey: String): MessageEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertMessages(messages: List<MessageEntity>): Array<Long>

    /**
     * Returns how many rows were removed, which is 0 on an empty table.
     */
    @Query("DELETE FROM messages_table")
    abstract suspend fun deleteMessages(): Int

    @Query("SELECT COUNT(*) FROM messages_table")
    abstract suspend fun getRowCount(): Int
}

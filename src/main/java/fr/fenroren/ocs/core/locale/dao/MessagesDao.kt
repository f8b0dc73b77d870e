package fr.fenroren.ocs.core.locale.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.fenroren.ocs.core.locale.entities.MessageEntity

@Dao
abstract class MessagesDao {
    /**
     * key is backquoted because KEY is an SQL keyword. Null when no message has this key.
     */
    @Query("SELECT * FROM messages WHERE `key` = :messageKey")
    abstract suspend fun getMessage(messageKey: String): MessageEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertMessages(messages: List<MessageEntity>): Array<Long>

    @Query("DELETE FROM messages")
    abstract suspend fun deleteMessages(): Int

    @Query("SELECT COUNT(*) FROM messages")
    abstract suspend fun getRowCount(): Int
}

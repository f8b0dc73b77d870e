/*
 * Room DAO for the downloads table keyed by content id; every call suspends, and the queries name
 * the table and columns directly.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.entities.DownloadEntity

@Dao
interface DownloadDao {

    @Query("SELECT * FROM downloads")
    suspend fun findAll(): List<DownloadEntity>

    /**
     * Strictly later: a row whose start_date equals startTime is not returned.
     */
    @Query("SELECT * FROM downloads WHERE start_date > :startTime")
    suspend fun findListAfterStartTime(startTime: Long): List<DownloadEntity>

    /**
     * Returns null when no download exists for the id.
     */
    @Query("SELECT * FROM downloads WHERE content_id = :contentId")
    suspend fun findByContentId(contentId: String): DownloadEntity?

    @Query("SELECT * FROM downloads WHERE content_id IN (:contentIdsList)")
    suspend fun findByContentIdsList(contentIdsList: List<String>): List<DownloadEntity>

    /**
     * Changes only the state column, and an unknown id updates no row.
     */
    @Query("UPDATE downloads SET state = :state WHERE content_id = :contentId")
    suspend fun updateDownloadState(contentId: String, state: Int)

    /**
     * Because content_id is the primary key, inserting an existing id replaces the whole row, so
     * this serves as both insert and full update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(downloadEntity: DownloadEntity)

    @Query("SELECT COUNT(*) FROM downloads")
    suspend fun getCount(): Int

    @Query("DELETE FROM downloads WHERE content_id = :contentId")
    suspend fun deleteByContentId(contentId: String)
}

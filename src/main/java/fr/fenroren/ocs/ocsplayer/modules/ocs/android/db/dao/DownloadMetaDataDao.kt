/*
 * Suspending Room queries over the downloads_meta_data table: batch insert, lookup and deletion by
 * content id or by series id, and a total row count.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.entities.DownloadMetaDataEntity

@Dao
interface DownloadMetaDataDao {
    @Insert
    suspend fun insert(downloadMetaDataEntities: List<DownloadMetaDataEntity>)

    /**
     * LIMIT 1 returns a single row even if several rows share the content id, and null when none
     * match.
     */
    @Query("SELECT * FROM downloads_meta_data WHERE contentId = :contentId LIMIT 1")
    suspend fun findByContentId(contentId: String): DownloadMetaDataEntity?

    @Query("DELETE FROM downloads_meta_data WHERE contentId = :contentId")
    suspend fun deleteByContentId(contentId: String)

    @Query("DELETE FROM downloads_meta_data WHERE seriesId = :seriesId")
    suspend fun deleteBySeriesId(seriesId: String)

    @Query("SELECT * FROM downloads_meta_data WHERE seriesId = :seriesId")
    suspend fun findBySeriesId(seriesId: String): List<DownloadMetaDataEntity>

    @Query("SELECT COUNT(*) FROM downloads_meta_data")
    suspend fun getCount(): Int
}

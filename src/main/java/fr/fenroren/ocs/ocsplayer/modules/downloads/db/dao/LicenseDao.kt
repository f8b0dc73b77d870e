/*
 * Room DAO for the licenses table, one row per content id, with lookup, insert-or-replace, count
 * and delete.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.entities.LicenseEntity

@Dao
interface LicenseDao {

    /**
     * Returns null when no license is stored for the id.
     */
    @Query("SELECT * FROM licenses WHERE content_id = :contentId")
    suspend fun findByContentId(contentId: String) : LicenseEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(licenseData: LicenseEntity)

    @Query("SELECT COUNT(*) FROM licenses")
    suspend fun getCount(): Int

    /**
     * Deleting an unknown id removes nothing.
     */
    @Query("DELETE FROM licenses WHERE content_id = :contentId")
    suspend fun deleteByContentId(contentId: String)
}

/*
 * Room row for one license, keyed by content id, holding the URLs, offline key id and timing
 * values.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = LicenseEntity.TABLE_NAME
)
/**
 * Insertion time and remaining duration have no defaults and cannot be reassigned, while the
 * offline key id is stored as a byte array and may be null.
 */
data class LicenseEntity(
    @PrimaryKey @ColumnInfo(name = "content_id") var contentId: String,
    @ColumnInfo(name = "content_url") var contentUrl: String? = null,
    @ColumnInfo(name = "license_url") var licenseUrl: String? = null,
    @ColumnInfo(name = "offline_key_id") var offlineKeyId: ByteArray? = null,
    @ColumnInfo(name = "inserted_time_millis") val insertedTimeMillis: Long,
    @ColumnInfo(name = "remaining_duration_seconds") val remainingDurationSeconds: Long
) {
    companion object {
        const val TABLE_NAME = "licenses"
    }
}

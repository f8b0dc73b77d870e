/*
 * Maps one row of the download bitrate table to a Room entity, naming each column through
 * DownloadBitrateColumnNames.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Key is the primary key, so no two rows in this table can share a key.
 */
@Entity(tableName = DownloadBitrateTable.DOWNLOAD_BITRATE_TABLE_NAME)
data class DownloadBitrateEntity(
    @PrimaryKey @ColumnInfo(name = DownloadBitrateColumnNames.KEY)
    val key: String,
    @ColumnInfo(name = DownloadBitrateColumnNames.LABEL)
    val label: String,
    @ColumnInfo(name = DownloadBitrateColumnNames.BITRATE)
    val bitrate: Long,
    @ColumnInfo(name = DownloadBitrateColumnNames.BYTES_PER_SEC)
    val bytespersec: Long,
)

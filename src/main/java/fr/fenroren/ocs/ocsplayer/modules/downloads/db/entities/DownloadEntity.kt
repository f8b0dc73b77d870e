/*
 * Room row for one download, keyed by content id so each content has at most one download record.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table name constant feeds this annotation, but the DAO queries spell out the table and
 * column names, so renaming either needs both places changed.
 */
@Entity(tableName = DownloadEntity.TABLE_NAME)
data class DownloadEntity(
    @PrimaryKey @ColumnInfo(name = "content_id") var contentId: String,
    @ColumnInfo(name = "quality") var quality: Long = 0,
    @ColumnInfo(name = "start_date") var startDate: Long = 0,
    @ColumnInfo(name = "app_version") var appVersion: String? = null,
    @ColumnInfo(name = "content_url") var contentUrl: String? = null,
    @ColumnInfo(name = "location") var location: String? = null,
    @ColumnInfo(name = "state") var state: Int = 0,
    @ColumnInfo(name = "width") var width: Int = 0,
    @ColumnInfo(name = "height") var height: Int = 0,
    @ColumnInfo(name = "bitrate") var bitrate: Int = 0,
    @ColumnInfo(name = "image_url") var imageUrl: String? = null,
    @ColumnInfo(name = "download_title") var downloadTitle: String? = null
) {
    companion object {
        const val TABLE_NAME = "downloads"
    }
}

/*
 * Stores the metadata of one downloaded content item as a Room table row keyed by contentId. Every
 * other column has a default, so a row can be built from contentId alone and filled in later
 * through the mutable properties. The timecode columns default to -1, and the series columns
 * default to 0 or null.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table name comes from the companion constant, so queries can use TABLE_NAME instead of
 * repeating the string.
 */
@Entity(tableName = DownloadMetaDataEntity.TABLE_NAME)
data class DownloadMetaDataEntity (
    @PrimaryKey
    var contentId: String,
    var contentCategory: String? = null,
    var cid: String? = null,
    var title: String? = null,
    var summary: String? = null,
    var languageValue: String? = null,
    var durationSeconds: Int = 0,
    var imageUrl: String? = null,
    var csa: String? = null,
    var country: String? = null,
    var director: String? = null,
    var productionYear: String? = null,
    var genre: String? = null,
    var casting: String? = null,
    var us24: Boolean = false,
    var parentalRating: Int = 0,
    var prerollImageUrl: String? = null,
    var prerollDurationSeconds: Int = 0,
    var detailLink: String? = null,
    var estimatedBytes: Long = 0,

    var endCreditsAutoCompleted: Boolean = false,

    var previouslyTcIn: Int = -1,
    var previouslyTcOut: Int = -1,
    var startCreditsTcIn: Int = -1,
    var startCreditsTcOut: Int = -1,
    var endCreditsTcIn: Int = -1,
    var endCreditsTcOut: Int = -1,

    var seriesId: String? = null,
    var seriesTitle: String? = null,
    var seasonNumber: Int = 0,
    var episodeNumber: Int = 0,
    var seasonEpisodeCount: Int = 0,

    var menuTitle: String? = null
) {
    companion object {
        /**
         * Changing this value changes the table Room creates and reads for this entity.
         */
        const val TABLE_NAME = "downloads_meta_data"
    }
}

package fr.fenroren.ocs.ocsplayer.modules.downloads.models

import fr.fenroren.ocs.ocsplayer.core.models.Directory

/**
 * Data class which represents a downloaded content
 * @property contentId is an ID of downloaded content
 * @property downloadTitle is a title of download
 * @property quality is quality of downloaded content
 * @property startDate is a date on which the downloading start
 * @property appVersion is the current version of the application
 * @property contentUrl
 * @property location
 * @property state
 * @property width
 * @property height
 * @property bitrate
 * @property imageUrl is a remote link to the content's image
 */
data class DownloadModel(
    val contentId: String,
    val quality: DownloadQuality,
    val startDate: Long = System.currentTimeMillis(),
    val appVersion: String,
    val contentUrl: String,
    val location: Directory.Location,
    var state: Int = 0,
    var width: Int = 0,
    var height: Int = 0,
    var bitrate: Int = 0,
    val imageUrl: String? = null,
    val downloadTitle: String? = null
)

package fr.fenroren.ocs.ocsplayer.modules.downloads.models

/**
 * Download information
 * @param contentId
 * @param percentDownloaded
 * @param bytesDownloaded
 * @param status is the current status of download @see [DownloadStatus]
 * @param position is the position in the list
 * @param count is the length of the list
 * @param licenseEndTime is the end of the offline license time (if it exists)
 * @param detailLink is a link to the content
 */
data class DownloadUpdate(
    val contentId: String,
    val percentDownloaded: Float,
    val bytesDownloaded: Long,
    val status: DownloadStatus,
    val position: Int,
    val count: Int,
    val licenseEndTime: Long,
    val detailLink: String
)

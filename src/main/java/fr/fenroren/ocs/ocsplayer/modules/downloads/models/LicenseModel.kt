package fr.fenroren.ocs.ocsplayer.modules.downloads.models

/**
 * Represent a remote license to be downloaded offline
 * @param contentId
 * @param contentUrl
 * @param licenseUrl
 * @param offlineKeyId
 * @param insertedTimeMillis is the start time of license in milliseconds
 * @param remainingDurationSeconds is the number of seconds before the license expires
 */
data class LicenseModel(
    val contentId: String,
    val contentUrl: String,
    val licenseUrl: String,
    val offlineKeyId: ByteArray? = null,
    val insertedTimeMillis: Long,
    val remainingDurationSeconds: Long
)

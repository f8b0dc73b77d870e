package fr.fenroren.ocs.core.locale.entities.configuration

/**
 * Data class equality compares all four fields, so equal keys alone don't make entries equal.
 */
data class DownloadBitrateEntity(
    val key: String,
    val label: String,
    val bitrate: Long,
    val bytespersec: Long,
)

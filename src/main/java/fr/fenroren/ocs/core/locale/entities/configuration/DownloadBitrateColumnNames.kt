/*
 * Column names for the download bitrate table, shared with DownloadBitrateEntity's ColumnInfo
 * annotations.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

object DownloadBitrateColumnNames {
    const val KEY = "key"
    const val LABEL = "label"
    const val BITRATE = "bitrate"
    const val BYTES_PER_SEC = "bytes_per_second"
}

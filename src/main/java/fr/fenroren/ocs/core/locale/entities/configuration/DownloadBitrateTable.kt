/*
 * Holds the table name used by DownloadBitrateEntity's Room annotation.
 */
package fr.fenroren.ocs.core.locale.entities.configuration

object DownloadBitrateTable {
    const val DOWNLOAD_BITRATE_TABLE_NAME = "download_bitrate_table"
}

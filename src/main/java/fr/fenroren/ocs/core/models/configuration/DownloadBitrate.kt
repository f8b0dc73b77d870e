/*
 * Describes one download quality option, found by its key string.
 */
package fr.fenroren.ocs.core.models.configuration

data class DownloadBitrate(val key: String, val label: String, val bitrate: Long, val bytespersec: Long)

/*
 * Wraps a list of download bitrate options and lets callers find one by key.
 */
package fr.fenroren.ocs.core.models.configuration

data class DownloadBitrateHolder(private val downloadBitrateData: List<DownloadBitrate>) {
    val list: List<DownloadBitrate>
        get() = downloadBitrateData

    /**
     * Returns the first option whose key matches exactly, or null if none does.
     */
    fun getDownloadBitrate(key: String): DownloadBitrate? = downloadBitrateData.find { it.key == key }
}

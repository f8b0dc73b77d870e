/*
 * Contract for looking up downloads, broadcasting their changes to registered listeners, resolving
 * each download's status, and switching download storage to or from the SD card.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus

interface DownloadTracker {
    fun getDownload(contentId: String): Download?
    fun getDownloadsList(): List<Download>
    fun addListener(listener: DownloadListener)
    fun removeListener(listener: DownloadListener)
    suspend fun onDownloadChanged(downloads: List<Download>)
    suspend fun getDownloadStatus(download: Download): DownloadStatus
    fun switchOnSdCard(allowDownloadOnSdCard: Boolean)
}

/*
 * Builds a NotificationCompat.Builder for each download state: removed, in progress, completed and
 * failed. The removed notification takes no arguments. Only the progress builder accepts a null
 * Download. The DownloadModel may be null in all three methods that take a Download.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces

import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel

interface NotificationBuilder {
    fun buildRemovedNotification(): NotificationCompat.Builder
    fun buildProgressNotification(
        download: Download?,
        downloadModel: DownloadModel?
    ): NotificationCompat.Builder

    fun buildCompletedNotification(
        download: Download,
        downloadModel: DownloadModel?
    ): NotificationCompat.Builder

    fun buildFailedNotification(
        download: Download,
        downloadModel: DownloadModel?
    ): NotificationCompat.Builder
}

/*
 * Builds the Android notifications shown for download progress, completion, failure and removal,
 * all on the download service's channel with the same small icon and orange accent colour. Each
 * method returns an unbuilt NotificationCompat.Builder, so the caller can still adjust it and must
 * call build itself. Labels come from string resources, filled with the title from the optional
 * DownloadModel or, when that is absent, with the download request id. Only the progress
 * notification with a download is set ongoing; the completed, failed and removed ones can be
 * swiped away and dismiss themselves when tapped.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.notifications

import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.offline.Download

import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.NotificationBuilder
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.services.PlayerDownloadService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R

/**
 * Implements notification builder from download service
 * Determine title and label
 *
 */

class CustomNotificationBuilder (private val context: Context) : NotificationBuilder {

    /**
     * Builds one of two shapes. With no ExoPlayer Download yet, it shows a placeholder title
     * without a percentage and empty text. Otherwise it shows a title carrying percentDownloaded
     * and a body that depends on the download state and on whether a title is known.
     */
    override fun buildProgressNotification(
        download: Download?,
        downloadModel: DownloadModel?
    ): NotificationCompat.Builder {
        Logger.d(ConstantsOcs.LOG_TAG,"CustomNotificationBuilder :: buildProgressNotification")
        return if (download == null) {
            // No download available yet: title without percentage
            NotificationCompat.Builder(context, PlayerDownloadService.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download_ocs)
                .setContentTitle(context.getString(R.string.notification_download_progress_title_no_percent))
                .setColor(ContextCompat.getColor(context, R.color.orange))
                .setContentText("")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        } else {
            val percentDownloaded = download.percentDownloaded
            val downloadTitle: String? = downloadModel?.downloadTitle
            // While the download is in STATE_REMOVING, the body says so regardless of any title.
            // In every other state the body names the content, or falls back to the no-percent
            // title string when the model or its title is null.
            val notificationText =  if (download.state == Download.STATE_REMOVING) {
                // Download is being removed
                context.getString(R.string.notification_download_removed_text)
            } else {
                if (downloadTitle == null) {
                    context.getString(R.string.notification_download_progress_title_no_percent)
                } else {
                    context.getString(
                        R.string.notification_download_progress_text,
                        downloadTitle
                    )
                }
            }
            // BigTextStyle repeats the body so that a long title stays readable when the
            // notification is expanded.
            NotificationCompat.Builder(context, PlayerDownloadService.CHANNEL_ID)
                .setContentTitle(
                    context.getString(
                        R.string.notification_download_progress_title,
                        percentDownloaded
                    )
                )
                .setContentText(notificationText)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
                .setSmallIcon(R.drawable.ic_download_ocs)
                .setColor(
                    ContextCompat.getColor(
                        context,
                        R.color.orange
                    )
                )
                .setOngoing(true) // Notification not cancellable by user
        }
    }

    /**
     * The body string is resolved twice, once for the collapsed text and once for the expanded
     * style. Both must use the same resource and argument to stay in step.
     */
    override fun buildCompletedNotification(
        download: Download,
        downloadModel: DownloadModel?
    ): NotificationCompat.Builder {
        Logger.d(ConstantsOcs.LOG_TAG,"CustomNotificationBuilder :: buildCompletedNotification")
        // Falls back to the request id when there is no model or the model has no title, so the
        // text still identifies the download.
        val downloadTitle = downloadModel?.downloadTitle ?: download.request.id

        return NotificationCompat.Builder(context, PlayerDownloadService.CHANNEL_ID)
            .setContentTitle(context.getString(R.string.notification_download_completed_title))
            .setContentText(
                context.getString(R.string.notification_download_completed_text, downloadTitle)
            )
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    context.getString(
                        R.string.notification_download_completed_text,
                        downloadTitle
                    )
                )
            )
            .setSmallIcon(R.drawable.ic_download_ocs)
            .setColor(ContextCompat.getColor(context,R.color.orange))
            .setOngoing(false) // Notification cancellable by user
            .setAutoCancel(true) // Remove notification when tap by user
    }

    override fun buildFailedNotification(
        download: Download,
        downloadModel: DownloadModel?
    ): NotificationCompat.Builder {
        Logger.d(ConstantsOcs.LOG_TAG,"CustomNotificationBuilder :: buildFailedNotification")
        // Uses the same fallback as the completed notification: the model title first, the request
        // id otherwise.
        val downloadTitle = downloadModel?.downloadTitle ?: download.request.id
        return NotificationCompat.Builder(context, PlayerDownloadService.CHANNEL_ID)
            .setContentTitle(context.getString(R.string.notification_download_failed_title))
            .setContentText(
                context.getString(R.string.notification_download_failed_text, downloadTitle)
            )
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    context.getString(
                        R.string.notification_download_failed_text,
                        downloadTitle
                    )
                )
            )
            .setSmallIcon(R.drawable.ic_download_ocs)
            .setColor(ContextCompat.getColor(context, R.color.orange))
            .setOngoing(false) // Notification cancellable by user
            .setAutoCancel(true) // Remove notification when tap by user
    }

    /**
     * Takes no download, so the removed notification carries only a fixed title and no body text.
     */
    override fun buildRemovedNotification(): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, PlayerDownloadService.CHANNEL_ID)
            .setContentTitle(context.getString(R.string.notification_download_removed_title))
            .setSmallIcon(R.drawable.ic_download_ocs)
            .setColor(ContextCompat.getColor(context,R.color.orange))
            .setOngoing(false) // Notification cancellable by user
            .setAutoCancel(true) // Remove notification when tap by user
    }

}

/*
 * Builds styled one-line summaries for downloads: duration in whole minutes, a short file size and
 * an availability or license note, joined by a black-coloured separator. Four overloads share this
 * layout and differ in what drives the last segment: a given string, a license countdown in
 * seconds, or totals over a list of episodes. Each call returns a new SpannableStringBuilder.
 * License thresholds are counted in 86400-second days.
 */
package fr.fenroren.ocs.screens.helpers

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache

class ContentInfoTextBuilder(private val context: Context) {

    /**
     * Padded pipe placed between segments; each append of it carries its own black colour span.
     */
    private val CONTENT_INFO_SEPARATOR = "  |  "

    /**
     * Plain layout where only the separators are coloured; the availability text keeps default
     * styling.
     */
    fun createSpannableStringBuilder(durationInSeconds: Int, sizeInBytes: Long, availabilityString: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder("")
        // Integer division drops leftover seconds: 5430 gives 90, and anything under 60 gives 0.
        val durationInMinutes = durationInSeconds / 60
        val fileSizeString = Formatter.formatShortFileSize(context, sizeInBytes)

        builder
            .append("$durationInMinutes min")
            .append(CONTENT_INFO_SEPARATOR, ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append(fileSizeString)
            .append(CONTENT_INFO_SEPARATOR, ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append(availabilityString)

        return builder
    }

    fun createSpannableStringBuilder(durationInSeconds: Int, sizeInBytes: Long, licenseRemainingSeconds: Long): SpannableStringBuilder {
        val builder = SpannableStringBuilder("")
        val durationInMinutes = durationInSeconds / 60
        val fileSizeString = Formatter.formatShortFileSize(context, sizeInBytes)

        // Expired or last-day licenses replace the whole line with an orange warning, leaving out
        // duration and size.
        if (licenseRemainingSeconds <= 0) {
            builder.append(context.getString(R.string.download_header_license_expired), ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (licenseRemainingSeconds <= 86400) {
            builder.append(context.getString(R.string.download_header_license_one_day_left), ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // Whole days, rounded down: 90000 s gives 1 and 432001 s gives 5.
            val licenseRemainingDays = licenseRemainingSeconds / (86400)
            // Five days or fewer turns the note orange, so 5 days 23 hours (5) is orange while 6
            // days is grey.
            val colorId = if (licenseRemainingDays <= 5) R.color.orange else R.color.grey_light_2
            val licenseRemainingDaysString = context.getString(R.string.download_header_license_available, licenseRemainingDays)

            builder
                .append("$durationInMinutes min")
                .append(CONTENT_INFO_SEPARATOR, ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(fileSizeString)
                .append(CONTENT_INFO_SEPARATOR, ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(licenseRemainingDaysString, ForegroundColorSpan(ContextCompat.getColor(context, colorId)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * Sums sizes over a list of episode downloads and counts their expired and soon-expired
     * licenses; an empty list yields a zero size with no note.
     */
    fun createSpannableStringBuilder(episodeDownloadContentsList: List<DownloadContent.EpisodeDownloadContent>, ongoingDownloadCache: OngoingDownloadCache): SpannableStringBuilder {
        val builder = SpannableStringBuilder("")
        var sizeInBytes: Long = 0
        var nbExpired = 0
        var nbSoonExpired = 0
        episodeDownloadContentsList.forEach { episodeDownloadContent ->
            val cachedDownloadUpdate = ongoingDownloadCache.getCachedDownloadUpdate(episodeDownloadContent.episodeId)
            // A null cache entry fails this equality check, which lets Kotlin smart-cast it to
            // non-null below; completed downloads use their downloaded bytes, others the episode's
            // stored bytes.
            val bytesToAdd = if (cachedDownloadUpdate?.status == DownloadStatus.COMPLETED) {
                cachedDownloadUpdate.bytesDownloaded
            } else {
                episodeDownloadContent.bytes
            }
            sizeInBytes += bytesToAdd
            // Each episode lands in at most one bucket: 0 or less is expired, 1 s to 432000 s
            // (five days) is soon-expired.
            if (episodeDownloadContent.licenseRemainingSeconds <= 0) {
                nbExpired++
            } else if (episodeDownloadContent.licenseRemainingSeconds <= (86400 * 5)) {
                nbSoonExpired++
            }
        }

        val fileSizeString = Formatter.formatShortFileSize(context, sizeInBytes)
        builder.append(fileSizeString)

        // Soon-expired takes priority, and its count adds the expired ones, so 2 expired and 1
        // soon-expired give a plural for 3.
        if (nbSoonExpired > 0) {
            val soonExpiredString = context.resources.getQuantityString(R.plurals.download_header_soon_expired, nbExpired + nbSoonExpired, nbExpired + nbSoonExpired)
            builder
                .append(CONTENT_INFO_SEPARATOR, ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(soonExpiredString, ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (nbExpired > 0) {
            // Reached only when no episode is soon-expired but at least one is expired.
            val expiredString = context.resources.getQuantityString(R.plurals.download_header_expired, nbExpired, nbExpired)
            builder
                .append(CONTENT_INFO_SEPARATOR, ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(expiredString, ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * Availability text alone, fully orange, without duration or size.
     */
    fun createSpannableStringBuilder(availabilityString: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder("")
        builder.append(availabilityString, ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }
}

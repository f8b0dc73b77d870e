/*
 * Parses an ISO-8601 timestamp with an offset into epoch milliseconds. It uses Joda-Time below
 * Android O and java.time from O onward, comparing against the API level the caller passes in.
 */
package fr.fenroren.ocs.core.repositories.converters.helpers

import android.os.Build
import androidx.annotation.RequiresApi

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

import org.joda.time.DateTime

class TimeStampHelper {

    /**
     * Both branches throw on malformed input. Null is returned only for a null build version or a
     * null or blank string.
     */
    fun convertFormattedStringToLongMsEpoch(buildVersion: Int?, timeStampString: String?): Long? {
        if (buildVersion == null || timeStampString.isNullOrBlank()) return null

        return if (buildVersion < Build.VERSION_CODES.O) {
            // java.time is not available before Oreo
            DateTime.parse(timeStampString)?.millis
        } else
            convertFormattedStringToLongMsEpochOnApiOverOreo(timeStampString)

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun convertFormattedStringToLongMsEpochOnApiOverOreo(timeStampString: String): Long? {
        return ZonedDateTime.parse(
            timeStampString,
            DateTimeFormatter.ISO_OFFSET_DATE_TIME
        )
            .toInstant()
            ?.toEpochMilli()
    }
}

/*
 * Formats seconds with at most two decimals and a dot separator in any locale, e.g. 2.0 gives "2",
 * 1.5 gives "1.5".
 */
package fr.fenroren.ocs.ocsplayer.core.tools

import java.text.DecimalFormat

class DurationConverter {

    fun toReadableString(durationSeconds: Double): String {
        var readableDuration = DecimalFormat("#.##").format(durationSeconds)
        // Force a dot as decimal separator
        readableDuration = readableDuration.replace(",", ".")
        return readableDuration
    }
}

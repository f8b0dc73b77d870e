/*
 * Names the three download quality levels and maps a string key back to one of them.
 */
package fr.fenroren.ocs.core.models.configuration

enum class DownloadBitrateKeys(val key: String) {
    HIGH("high"),
    MEDIUM("medium"),
    LOW("low");

    companion object {
        /**
         * Any key other than high or low, including empty or unknown ones, falls back to MEDIUM.
         */
        fun fromKey(key: String) = if (key == HIGH.key) {
                HIGH
            } else if (key == LOW.key) {
                LOW
            } else {
                MEDIUM
            }
    }
}

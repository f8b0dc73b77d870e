/*
 * Thrown for an unplayable manifest format, carrying the detected format.
 */
package fr.fenroren.ocs.ocsplayer.core.models.exceptions

class UnsupportedManifestException(val sourceType: SourceType) : Exception() {
    enum class SourceType {
        HLS,
        SMOOTH_STREAMING,
        UNKNOWN
    }
}

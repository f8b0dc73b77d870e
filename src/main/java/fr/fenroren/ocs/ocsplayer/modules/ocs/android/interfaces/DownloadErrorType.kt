/*
 * Reasons a download can fail, as reported to the error listener.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces

enum class DownloadErrorType {
    INVALID_CONTENT_TYPE,
}

/*
 * Lists the download failure kinds passed to DownloadErrorListener.onDownloadError.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces

enum class DownloadErrorType {
    ALREADY_DOWNLOADED,
    DASH_INIT_ERROR,
    INVALID_VIDEO_QUALITY,
    UNSUPPORTED_MANIFEST_EXCEPTION
}

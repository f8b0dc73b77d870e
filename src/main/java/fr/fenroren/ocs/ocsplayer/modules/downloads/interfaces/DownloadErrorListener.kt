/*
 * Callback for download failures: a typed error from the enum, or an IOException raised while
 * preparing.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces

import java.io.IOException

interface DownloadErrorListener {
    fun onDownloadError(downloadErrorType: DownloadErrorType)
    fun onDownloadPreparedError(io: IOException)
}

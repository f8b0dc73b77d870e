/*
 * Callbacks the host implements to hear about failures: play API errors with the content, its
 * category and offline playlist; streaming checks with a code and an optional exception; and
 * downloads.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output

interface OcsErrorListener {
    /** Called when the play API returns an error */
    fun onPlayApiError(
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        offlinePlaylist: List<OcsPlayerContent>,
        playApiOutputError: Output.Error
    )

    fun onCheckStreamingError(errorCode: Int, exception: Exception?)

    fun onDownloadError(reason: DownloadErrorType)
}

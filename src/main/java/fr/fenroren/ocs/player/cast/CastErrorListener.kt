/*
 * Callback contract for cast failures: one method receives a dialog-ready title and message, the
 * other a play API error with the content's category, id and offline playlist.
 */
package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output

interface CastErrorListener {
    fun onErrorToDisplayInDialog(uiErrorTitle: String, uiErrorMessage: String)

    fun onPlayApiError(
        contentCategory: ContentCategory,
        contentId: String,
        offlinePlaylist: List<OcsPlayerContent>,
        playApiOutputError: Output.Error
    )
}

/*
 * Swaps the live content being played for a new one. It logs the switch, updates the Youbora
 * metadata with the new content, prepares the player view with it, then replaces the supervisor's
 * live playlist.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.managers.youbora.YouboraManager
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView

class ReplaceLiveContentUseCase(private val youboraManager: YouboraManager) {
    fun execute(
        newLiveContent: LiveOcsPlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        ocsPlayerView: OcsPlayerView,
    ) {
        Logger.d(ConstantsOcs.LOG_TAG, "ReplaceLiveContentUseCase :: execute with a new live content")
        // All three calls get the same content in a fixed order, so the view is prepared before
        // the supervisor's live playlist is replaced.
        newLiveContent.let {
            youboraManager.updateMetadata(appDataProvider, it)
            ocsPlayerView.prepare(it, appDataProvider, ocsAppProvider, ocsPlayerSupervisor)
            ocsPlayerSupervisor.replaceLivePlaylist(it)
        }
    }
}

/*
 * Builds a player destination from the first content in the list. It passes that destination, the
 * view model's platforms and a playlist of every content to the play use case, and returns the
 * Destination the use case yields.
 */
package fr.fenroren.ocs.screens.ui

import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist
import fr.fenroren.ocs.player.domain.PlayContentUseCase

class PlayContentDestinationAction(
    private val viewModel: AbstractContentDetailViewModel,
    private val ocsPlayerContentsList: List<OcsPlayerContent>,
    private val playContentUseCase: PlayContentUseCase,
) {

    suspend operator fun invoke(): Destination {
        // For an empty list, getOrNull gives null, so the detail link and the content id both fall
        // back to empty strings.
        val ocsPlayerContent = ocsPlayerContentsList.getOrNull(0)
        val ocsPlayerContentDetail = ocsPlayerContent?.detailLink ?: ""
        val contentId = ocsPlayerContent?.contentId ?: ""
        val destination = Destination.PlayContentDestination.PlayerDestination(
            ocsPlayerContentDetail,
            contentId,
            "",
            false
        )

        // Every content, including the first, is added in list order.
        val ocsPlayerList = OcsPlaylist()
        ocsPlayerContentsList.forEach {
            ocsPlayerList.addContent(it)
        }

        return playContentUseCase.execute(destination, viewModel.platforms, ocsPlayerList)
    }
}

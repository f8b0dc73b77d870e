/*
 * Reports the player's progress as a percentage bookmark to the server and returns the delay in
 * seconds before the next report. Position and duration are read on the caller's scope and turned
 * into a BookmarkDto. The DTO is sent with the profile id through BookmarkRequest. The delay comes
 * from a response header or a default.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.BookmarkDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.BookmarkRequest
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class SavePositionInRemoteUseCase(private val bookmarkRequest: BookmarkRequest) {
    suspend fun execute(
        content: PlayerContent, appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider, ocsPlayerSupervisor: OcsPlayerSupervisor,
        mainCoroutineScope: CoroutineScope
    ): Int {
        // Each player read runs on the supplied scope and is awaited before the next starts; with
        // no player, both values fall back to 0.
        val position = mainCoroutineScope.async { ocsPlayerSupervisor.player?.contentPosition ?: 0L }.await()
        val duration = mainCoroutineScope.async { ocsPlayerSupervisor.player?.contentDuration ?: 0L }.await()
        // For example, a position of 30000 with a duration of 120000 gives 25.0. A zero or
        // negative duration gives 0 instead of dividing.
        val percentageWatched = if (duration > 0) {
            position * 100f / duration.toFloat()
        } else {
            0f
        }
        val bookmarkDto = BookmarkDto(
            paramOcsId = content.contentId ?: "",
            paramPosition = percentageWatched
        )

        val profileIdFromAppProvider = appDataProvider.provideProfileId()

        // The server may ask for a different delay before the next bookmark through a response header
        val delay = when (val result =
            bookmarkRequest.putBookmark(appDataProvider, ocsAppProvider, bookmarkDto, profileIdFromAppProvider)) {
            is Output.Success -> {
                // A null result, missing headers or a missing header fall back to the default, but
                // a header value that is not a whole number makes toInt throw.
                result.result?.headers?.get(ConstantsOcs.HTTP_HEADER_REFRESH_DELAY)?.toInt()
                    ?: ConstantsOcs.TIMER_PUT_BOOKMARK_DEFAULT_DELAY_SECONDS
            }
            else -> ConstantsOcs.TIMER_PUT_BOOKMARK_DEFAULT_DELAY_SECONDS
        }

        return delay
    }
}

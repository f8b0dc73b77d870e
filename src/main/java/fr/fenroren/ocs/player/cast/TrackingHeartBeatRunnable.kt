/*
 * Sends a cast tracking heartbeat every ten minutes: each run fetches the current content's
 * bookmark in the background, reports its position, then reposts itself.
 */
package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.repositories.Output
import kotlinx.coroutines.launch

class TrackingHeartBeatRunnable(private val manager: CastManager) : Runnable {
    override fun run() {
        // A null trackingHeartBeatRunnable ends the cycle, so nothing is tracked or rescheduled.
        val runnable = manager.trackingHeartBeatRunnable
        if (runnable != null) {
            val content = manager.ocsCast.currentCastContent
            val bookmarkId = content?.whatsOnId
            // Without a whatsOnId the fetch is skipped, but the heartbeat still reschedules.
            if (bookmarkId != null) {
                manager.ioScope.launch {
                    val result = manager.getPlayerBookmarkUseCase.execute(bookmarkId)
                    if (result is Output.Success) {
                        manager.trackPlayerEvent(
                            TrackingConstants.EventAction.PLAYING_CAST.value,
                            result.result.position.toString(),
                        )
                    }
                }
            }
            manager.handler.postDelayed(
                runnable,
                1000L * 60 * 10
            ) // 10 minutes
        }
    }
}

package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.player.cast.models.OcsCastContent

import kotlinx.coroutines.async

/**
 * Casts the destination's queue. If the queue is empty, or its first item is already being cast,
 * it only re-dispatches the current playback state.
 */
private suspend fun CastManager.launchCast(
    castDestination: Destination.PlayContentDestination.CastDestination,
    currentCastContent: OcsCastContent?,
    abstractActivity: AbstractActivity,
) {
    val ocsCastQueueFromIntent = ioScope
        .async {
            fetchOcsCastQueue(castDestination)
        }.await()

    if (ocsCastQueueFromIntent.isEmpty()) {
        if (ocsCast.hasAnyMediaSession()) {
            logger.d(
                LOG_TAG,
                "_CAST_ launchCast::no casting data found in intent BUT running cast session found -> get and dispatch info",
            )
            ocsCast.dispatchPlaybackState()
        } else {
            logger.e(
                LOG_TAG,
                "_CAST_ launchCast::no casting data found in intent and no running cast session found, how did we even land here?!",
            )
        }
        return
    }

    // Only the first queue item is compared with the content currently being cast.
    if (ocsCast.hasAnyMediaSession() &&
        (ocsCastQueueFromIntent[0] as OcsCastContent).representsSameContent(currentCastContent)
    ) {
        logger.d(
            LOG_TAG,
            "_CAST_ launchCast:: CastDestination found inside the incoming intent " +
                "BUT content to cast is already being cast -> get and dispatch info",
        )
        ocsCast.dispatchPlaybackState()
        return
    }

    val ocsCastDataResult = ioScope
        .async {
            fetchPlayApiResult(abstractActivity, ocsCastQueueFromIntent)
        }.await()

    // An ignored request starts nothing. A result with null custom data also starts nothing and
    // logs nothing.
    if (!ocsCastDataResult.isRequestIgnored) {
        ocsCastDataResult.ocsCastCustomData?.let { ocsCastCustomData ->
            ocsCast.play(ocsCastCustomData)
            // Listeners get true here, while playNextContent passes false.
            dispatchCastLaunchedToListeners(true)
        }
    } else {
        logger.d(
            LOG_TAG,
            "_CAST_ launchCast:: the request is ignored " +
                "because a Play Api request is executing",
        )
    }
}

package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.player.cast.models.OcsCastCustomData

/**
 * Plays the next item and tells listeners with false, then tracks a next-episode event only after
 * play returns.
 */
private suspend fun CastManager.playNextContent(castCustomData: OcsCastCustomData) {
    ocsCast.play(castCustomData)
    dispatchCastLaunchedToListeners(false)

    val action = TrackingConstants.EventAction.NEXT_EPISODE.value
    val label = TrackingConstants.EventLabel.NEXT_EPISODE.value
    trackPlayerEvent(action, label)
}

package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.player.cast.models.OcsCastContent

/**
 * Reads ocsCast on every access, so nothing is cached here.
 */
internal val CastManager.currentContentCast: OcsCastContent
    get() = ocsCast.currentCastContent

package fr.fenroren.ocs.player.cast

/**
 * Position in milliseconds, read from ocsCast on every call.
 */
internal fun CastManager.positionMs(): Long = ocsCast.currentCastContentPositionInMs

package fr.fenroren.ocs.player.cast

/**
 * Duration in milliseconds, read from ocsCast on every call.
 */
internal fun CastManager.durationMs(): Long = ocsCast.currentCastContentDurationInMs

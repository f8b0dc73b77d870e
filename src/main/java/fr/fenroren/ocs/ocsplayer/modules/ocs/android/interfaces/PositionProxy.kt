package fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable

/**
 * Positions are in milliseconds both ways. The initial one arrives through the observable instead
 * of being returned.
 */
interface PositionProxy {
    /**
     * Save last watched position in ms
     */
    fun savePositionMillis(content: PlayerContent, positionMillis: Long)

    /**
     * Retrieve last watched content position in ms
     */
    fun requestInitialPositionMillis(
        content: PlayerContent,
        initialPositionObservable: ValueObservable<Long>
    )
}

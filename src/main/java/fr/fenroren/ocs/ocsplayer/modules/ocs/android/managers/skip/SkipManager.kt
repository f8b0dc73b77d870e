package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.skip

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.player.OcsPlayerView

/**
 * Call init before findNextSkippableZone or hasSkippableZone, since they rely on the content and
 * supervisor it receives. release drops those dependencies. Positions are in milliseconds.
 */
interface SkipManager {

    /**
     * Initialize the SkipManager dependencies
     *
     * @param ocsPlayerView the view where the button will be displayed
     *
     * @param playerContent the content to play
     *
     * @param ocsPlayerSupervisor the player supervisor
     *
     * @param skipInteractor the skip interactor in user action
     */
    fun init(
        ocsPlayerView: OcsPlayerView,
        playerContent: PlayerContent,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        skipInteractor: SkipInteractor,
    )

    /**
     * Release all SkipManager dependencies
     */
    fun release()

    /**
     * Find the next skippable zone
     *
     * @param currentPositionMillis current player position in Millis
     *
     * @param maxInterval max interval for determining next skippable zone
     */
    fun findNextSkippableZone(currentPositionMillis: Long, maxInterval: Long): SkippableZone?

    /**
     * Whether a skippable zone exists for the given position
     */
    fun hasSkippableZone(currentPositionMillis: Long): Boolean
}

/*
 * Each run starts a position save on the manager's IO scope without waiting for it, then schedules
 * the next run on the handler.
 */
package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import kotlinx.coroutines.launch

class BookmarkJobRunnable(private val manager: CastManager) : Runnable {
    override fun run() {
        manager.ioScope.launch {
            manager.savePositionInLocale()
        }
        // Rescheduling stops once the manager's bookmarkRunnable is null.
        val runnable = manager.bookmarkRunnable
        if (runnable != null) {
            manager.handler.postDelayed(runnable, ConstantsOcs.TIMER_SAVE_POSITION_DELAY_MILLISECONDS)
        }
    }
}

/*
 * Runs two recurring position-save loops through a main-thread handler. The local loop calls its
 * use case on the UI thread at a fixed delay. The remote loop runs its use case on the IO scope,
 * which returns the seconds to wait before the next run. Each start first cancels its own loop.
 * The remote loop re-arms only on the main thread and only while its runnable is still the stored
 * one, so a remove or restart stops it even mid-request.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.position

import android.os.Handler
import android.os.Looper
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PositionProxy
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.SavePositionInLocaleUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.SavePositionInRemoteUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PositionManagerImpl(private val savePositionInLocaleUseCase: SavePositionInLocaleUseCase, private val savePositionInRemoteUseCase: SavePositionInRemoteUseCase) : PositionManager {
    //run in UI Thread
    private val handler = Handler(Looper.getMainLooper())

    private var savePositionInLocaleRunnable: Runnable? = null
    /**
     * Identity of this field marks the live remote loop, and remove sets it to null.
     */
    private var savePositionInRemoteRunnable: Runnable? = null

    override fun startSavePositionInLocaleTask(content: PlayerContent, ocsPlayerSupervisor: OcsPlayerSupervisor, positionProxy: PositionProxy) {
        removeSavePositionInLocaleTask()
        Logger.d(ConstantsOcs.LOG_TAG, "PositionManagerImpl :: startSavePositionInLocaleTask")

        savePositionInLocaleRunnable = Runnable {
            savePositionInLocaleUseCase.execute(content, ocsPlayerSupervisor, positionProxy)
            // Re-posts itself after each save, so the next run starts one delay after this one
            // ends.
            handler.postDelayed(savePositionInLocaleRunnable!!, ConstantsOcs.TIMER_SAVE_POSITION_DELAY_MILLISECONDS)
        }

        handler.postDelayed(savePositionInLocaleRunnable!!, ConstantsOcs.TIMER_SAVE_POSITION_DELAY_MILLISECONDS)
    }

    override fun removeSavePositionInLocaleTask() {
        if (savePositionInLocaleRunnable != null) {
            Logger.d(ConstantsOcs.LOG_TAG, "PositionManagerImpl :: removeSavePositionInLocaleTask")
            handler.removeCallbacks(savePositionInLocaleRunnable!!)
        }
    }

    override fun startSavePositionInRemoteTask(
        content: PlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        mainCoroutineScope: CoroutineScope,
        ioCoroutineScope: CoroutineScope
    ) {
        removeSavePositionInRemoteTask()
        Logger.d(ConstantsOcs.LOG_TAG, "PositionManagerImpl :: startSavePositionInRemoteTask")

        savePositionInRemoteRunnable = Runnable {
            // Captured before the coroutine so the check below can tell whether this loop was
            // removed or replaced while the request was running.
            val current = savePositionInRemoteRunnable
            ioCoroutineScope.launch {
                val delay = savePositionInRemoteUseCase.execute(
                    content,
                    appDataProvider,
                    ocsAppProvider,
                    ocsPlayerSupervisor,
                    mainCoroutineScope
                )
                handler.post {
                    if (current != null && savePositionInRemoteRunnable === current) {
                        // The use case returns seconds, so for example 30 becomes a 30000 ms
                        // delay.
                        handler.postDelayed(current, delay * 1000L)
                    }
                }
            }
        }

        // The first remote save waits the initial bookmark delay rather than a returned one.
        handler.postDelayed(savePositionInRemoteRunnable!!, ConstantsOcs.TIMER_PUT_BOOKMARK_INIT_DELAY_MILLISECONDS)
    }

    override fun removeSavePositionInRemoteTask() {
        if (savePositionInRemoteRunnable != null) {
            Logger.d(ConstantsOcs.LOG_TAG, "PositionManagerImpl :: removeSavePositionInRemoteTask")
            handler.removeCallbacks(savePositionInRemoteRunnable!!)
            savePositionInRemoteRunnable = null
        }
    }
}

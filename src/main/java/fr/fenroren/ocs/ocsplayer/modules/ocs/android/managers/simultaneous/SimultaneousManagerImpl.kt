package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.simultaneous

import android.os.Handler
import android.os.Looper
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CheckSimultaneousUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Schedules checkSimultaneousUseCase through a main-thread Handler. Each start first removes the
 * earlier runnable, so at most one chain stays scheduled.
 */
class SimultaneousManagerImpl(
    private val checkSimultaneousUseCase: CheckSimultaneousUseCase,
) : SimultaneousManager {

    private var checkSimultaneousRunnable: Runnable? = null
    /**
     * The runnable runs on the main thread and only launches the use case on ioCoroutineScope.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun startCheckSimultaneousTask(
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        ioCoroutineScope: CoroutineScope,
        mainCoroutineScope: CoroutineScope,
    ) {
        // Remove the previous runnable
        removeCheckSimultaneousTask()

        Logger.d(ConstantsOcs.LOG_TAG, "SimultaneousManagerImpl :: startCheckSimultaneousTask")

        // Initialize runnable
        lateinit var runnable: Runnable
        runnable = Runnable {

            ioCoroutineScope.launch {
                // Execute the usecase to determine if simultaneous is active and its time interval
                val simultaneousTimeInTable =
                    checkSimultaneousUseCase.execute(
                        appDataProvider,
                        ocsAppProvider,
                        ocsPlayerSupervisor,
                        mainCoroutineScope,
                    )

                // If the time interval is valid, relaunch the runnable
                if (simultaneousTimeInTable > 0) {

                    // The interval is in seconds, so 30 becomes 30000 ms. Zero or a negative value
                    // ends the chain until the next start. The local runnable is reposted, on the
                    // main thread, only while it is still the current one.
                    handler.post {
                        if (checkSimultaneousRunnable === runnable) {
                            handler.postDelayed(
                                runnable,
                                simultaneousTimeInTable.toLong() * 1000L)
                        }
                    }
                }
            }
        }

        // Assign runnable
        checkSimultaneousRunnable = runnable

        // Launch it (it only reposts itself while a valid time interval is returned)
        handler.postDelayed(runnable, ConstantsOcs.TIMER_CHECK_SIMULTANEOUS_INIT_DELAY_MILLISECONDS)
    }

    override fun removeCheckSimultaneousTask() {
        // The field is reset to null on removal, so this branch runs only while a task is set.
        if (checkSimultaneousRunnable != null) {

            Logger.d(ConstantsOcs.LOG_TAG, "SimultaneousManagerImpl :: removeCheckSimultaneousTask")

            // Only posts that have not yet run are dropped. A use case already launched still
            // completes.
            handler.removeCallbacks(checkSimultaneousRunnable!!)
            checkSimultaneousRunnable = null
        }
    }
}

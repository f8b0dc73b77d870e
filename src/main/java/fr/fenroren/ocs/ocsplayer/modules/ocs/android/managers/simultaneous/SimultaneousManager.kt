/*
 * Declares how playback starts and stops a repeating simultaneous-use check, given the providers,
 * the player supervisor and separate IO and main coroutine scopes.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.simultaneous

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import kotlinx.coroutines.CoroutineScope

interface SimultaneousManager {
    /** For managing simultaneousUseCase when playing content
     *
     * startCheckSimultaneous
     * removeCheckSimultaneous
     *
     */
    fun startCheckSimultaneousTask(
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        ioCoroutineScope: CoroutineScope,
        mainCoroutineScope: CoroutineScope,
    )

    /**
     * In SimultaneousManagerImpl this does nothing when no task is set, and starting a check calls
     * it first, so only one check chain stays scheduled.
     */
    fun removeCheckSimultaneousTask()
}

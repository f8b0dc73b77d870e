/*
 * Declares paired start and remove operations for two recurring position-save tasks, one local and
 * one remote. Each start receives everything its task needs on every run.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.position

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.PositionProxy
import kotlinx.coroutines.CoroutineScope

interface PositionManager {
    fun startSavePositionInLocaleTask(content: PlayerContent, ocsPlayerSupervisor: OcsPlayerSupervisor, positionProxy: PositionProxy)
    fun removeSavePositionInLocaleTask()

    /**
     * The IO scope runs the save work, and the main scope is passed on to the remote use case.
     */
    fun startSavePositionInRemoteTask(
        content: PlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        mainCoroutineScope: CoroutineScope,
        ioCoroutineScope: CoroutineScope
    )

    fun removeSavePositionInRemoteTask()
}

/*
 * Declares the shared collaborators of the player core: two coroutine scopes, the Widevine DRM
 * model, the ExoPlayer repository, four managers, and the create and restart use cases.
 * Implementations expose each one as a read-only property, so one reference reaches them all.
 */
package fr.fenroren.ocs.ocsplayer.core

import fr.fenroren.ocs.ocsplayer.core.managers.debug.DebugManager
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.managers.youbora.YouboraManager
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.core.usecases.CreatePlayerUseCase
import fr.fenroren.ocs.ocsplayer.core.usecases.RestartPlayerUseCase
import kotlinx.coroutines.CoroutineScope

interface PlayerDependenciesHolder {
    /**
     * Which dispatcher backs each scope is left to the implementation.
     */
    val mainScope: CoroutineScope
    val ioScope: CoroutineScope
    val widevineDrm: WidevineDrm
    val exoPlayerRepository: ExoPlayerRepository
    val youboraManager: YouboraManager
    val debugManager: DebugManager
    val connectivityManager: ConnectivityManager
    val deviceManager: DeviceManager
    val createPlayerUseCase: CreatePlayerUseCase
    val restartPlayerUseCase: RestartPlayerUseCase
}

/*
 * Builds one shared set of player services and keeps it in a static instance for the process. The
 * widevineDrm value feeds the device manager, which feeds the Youbora manager, the ExoPlayer
 * repository and the player-creation use case, so these properties are declared in dependency
 * order. The main and IO coroutine scopes are created lazily on first read. release() cancels both
 * scopes and releases the repository, the device manager and debugging.
 */
package fr.fenroren.ocs.ocsplayer.core

import android.content.Context

import fr.fenroren.ocs.ocsplayer.core.managers.debug.DebugManager
import fr.fenroren.ocs.ocsplayer.core.managers.debug.DebugManagerImpl
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManagerImpl
import fr.fenroren.ocs.ocsplayer.core.managers.youbora.YouboraFormatter
import fr.fenroren.ocs.ocsplayer.core.managers.youbora.YouboraManager
import fr.fenroren.ocs.ocsplayer.core.managers.youbora.YouboraManagerImpl
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrmImpl
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepositoryImpl
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.core.tools.DurationConverter
import fr.fenroren.ocs.ocsplayer.core.usecases.CreatePlayerUseCase
import fr.fenroren.ocs.ocsplayer.core.usecases.RestartPlayerUseCase

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import java.util.UUID

/**
 * The constructor is private, so instances come only from getInstance.
 */
class PlayerDependenciesHolderSingleton private constructor(context: Context) : PlayerDependenciesHolder {


    /**
     * Each scope creation replaces this job, and release() sets it to null.
     */
    private var supervisorJob: CompletableJob? = SupervisorJob()
    private var currentMainScope: CoroutineScope? = null
    private var currentIoScope: CoroutineScope? = null

    override val debugManager: DebugManager = DebugManagerImpl(context)

    // Falls back to a default L3 implementation when Widevine can't be initialized
    override val widevineDrm: WidevineDrm =
        try {
            WidevineDrmImpl()
        } catch (e: Exception) {
            object : WidevineDrm {
                /**
                 * A random UUID is created once and returned on every call, so the id stays the
                 * same for this instance.
                 */
                override val uniqueUUID: UUID = UUID.randomUUID()
                override val widevineLevel: WidevineDrm.WidevineLevel get() = WidevineDrm.WidevineLevel.L3
                override val HDCPLevel: String get() = ""
                override val maxHDCPLevel: String get() = ""
            }
        }

    /**
     * Kotlin initializes properties in declaration order, so widevineDrm must already be set here.
     * Moving this line above it would pass null.
     */
    override val deviceManager: DeviceManager = DeviceManagerImpl(context, widevineDrm)

    private val durationConverter = DurationConverter()
    override val connectivityManager = ConnectivityManager(context)
    private val youboraFormatter = YouboraFormatter(context)
    /**
     * Needs durationConverter, connectivityManager, deviceManager and youboraFormatter, so it
     * comes after all four.
     */
    override val youboraManager: YouboraManager = YouboraManagerImpl(durationConverter, connectivityManager, deviceManager, youboraFormatter)
    override val exoPlayerRepository: ExoPlayerRepository = ExoPlayerRepositoryImpl(context, deviceManager)

    /**
     * Built from the repository, Youbora manager and device manager, so it must stay below them.
     */
    override val createPlayerUseCase = CreatePlayerUseCase(context, exoPlayerRepository, youboraManager, deviceManager)

    override val restartPlayerUseCase = RestartPlayerUseCase()

    /**
     * The first call builds a scope on a new SupervisorJob and later calls reuse it until
     * release().
     */
    override val mainScope: CoroutineScope get() = currentMainScope ?: createMainScope()

    /**
     * Works like mainScope, but on Dispatchers.IO with its own SupervisorJob.
     */
    override val ioScope: CoroutineScope get() = currentIoScope ?: createIoScope()

    /**
     * A SupervisorJob lets one child coroutine fail without cancelling its siblings. Since the
     * main and IO scopes each call this, cancelling one scope leaves the other running.
     */
    private fun createSupervisorJob(): CompletableJob {
        supervisorJob = SupervisorJob()
        return supervisorJob!!
    }


    private fun createMainScope(): CoroutineScope {
        // Coroutines launched here run on the main thread as children of the new job.
        currentMainScope = CoroutineScope(Dispatchers.Main + createSupervisorJob())
        return currentMainScope!!
    }

    private fun createIoScope(): CoroutineScope {
        currentIoScope = CoroutineScope(Dispatchers.IO + createSupervisorJob())
        return currentIoScope!!
    }

    /**
     * Cancels the shared main and IO scopes, which also cancels coroutines still running in
     * them. The next mainScope or ioScope read creates a fresh scope.
     */
    fun release() {
        // A scope that was never created is null and skipped. Clearing the field makes the getter
        // rebuild it.
        currentMainScope?.cancel()
        currentMainScope = null

        currentIoScope?.cancel()
        currentIoScope = null

        supervisorJob = null

        exoPlayerRepository.release()
        deviceManager.release()
        debugManager.stopDebug()
    }

    companion object {

        private var instance: PlayerDependenciesHolder? = null

        /**
         * Only the first call's context is used. Later calls ignore their argument and return the
         * same object.
         */
        fun getInstance(context: Context): PlayerDependenciesHolder {
            if(instance == null){
                instance = PlayerDependenciesHolderSingleton(context)
            }
            return instance!!
        }

        fun release() {
            // The type check also covers null, so nothing happens before the first getInstance.
            // The instance is kept, so a later getInstance returns the same object, whose scopes
            // are rebuilt on the next read.
            if(instance is PlayerDependenciesHolderSingleton){
                (instance as PlayerDependenciesHolderSingleton).release()
            }
        }
    }
}

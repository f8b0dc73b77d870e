/*
 * Runs the streaming check request and turns its Output into a delay in seconds for the caller. On
 * success the delay from the returned DTO is used. On failure -1 is returned, and error codes 401
 * and 404 also release the player through the supervisor and notify its error listener.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.CheckStreamingRequest
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class  CheckSimultaneousUseCase(
    private val checkStreamingRequest: CheckStreamingRequest,
) {

    suspend fun execute(
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        ocsPlayerSupervisor: OcsPlayerSupervisor,
        mainCoroutineScope: CoroutineScope
    ): Int {
        return when (val result = checkStreamingRequest.checkStreaming(appDataProvider, ocsAppProvider)) {
            is Output.Success -> {
                val checkStreamingTokenDto = result.result
                // A missing DTO or delay also yields 0, which the caller cannot tell apart from a
                // real 0-second delay; -1 is kept for errors.
                checkStreamingTokenDto?.delaySeconds ?: 0
            }
            is Output.Error -> {
                if (result.errorCode == 401 || result.errorCode == 404) {
                    Logger.e(ConstantsOcs.LOG_TAG, "CheckSimultaneousUseCase :: check streaming error")
                    // The release and the listener call are launched on the caller's main scope
                    // and not awaited, so execute can return -1 before the player is released;
                    // when ocsErrorListener is null, only the release runs.
                    mainCoroutineScope.launch {
                        ocsPlayerSupervisor.release()
                        ocsPlayerSupervisor.ocsErrorListener?.onCheckStreamingError(result.errorCode, result.exception)
                    }
                }
                -1
            }
        }
    }
}

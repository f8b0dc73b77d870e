/*
 * Fetches play and license URLs for a cast item, but only for a fixed set of receiver romids and
 * only when no other such request is running. The isApiPlayExecuting flag on the shared
 * ApiPlayController acts as the guard: it is set before the request and cleared afterwards. On
 * success the URLs are written into the given OcsCastContent; on error the CastErrorListener is
 * told.
 */
package fr.fenroren.ocs.player.cast.domain

import android.content.Context

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.ApiPlayCastUseCase
import fr.fenroren.ocs.player.cast.CastErrorListener
import fr.fenroren.ocs.player.cast.models.OcsCastContent
import fr.fenroren.ocs.player.models.ApiPlayController

class InjectApiPlayCastUseCase(
    private val logger: Logger,
    private val apiPlayController: ApiPlayController
    ){
    private val LOG_TAG = InjectApiPlayCastUseCase::class.java.name

    /**
     * isRequestIgnored is true only when another request was already running; ocsCastContent is
     * non-null only when URLs were fetched.
     */
    data class Result(val isRequestIgnored: Boolean, val ocsCastContent: OcsCastContent?)

    suspend fun execute(
        ocsCastContentToInject: OcsCastContent,
        config: GetConfigForPlayerUseCase.Config,
        castErrorListener: CastErrorListener,
        deviceIdAsUuid: String,
        castDeviceRomid: String,
        context: Context,
    ): Result {
        /**
         * Gets ApiPlayCastUseCase from the dependency singleton for this context, then hands off
         * to the overload below.
         */
        return execute(ocsCastContentToInject, config, castErrorListener, deviceIdAsUuid, castDeviceRomid, OcsPlayerDependenciesHolderSingleton.getInstance(context).apiPlayCastUseCase)
    }

    suspend fun execute(
        ocsCastContentToInject: OcsCastContent,
        config: GetConfigForPlayerUseCase.Config,
        castErrorListener: CastErrorListener,
        deviceIdAsUuid: String,
        castDeviceRomid: String,
        apiPlayCastUseCase: ApiPlayCastUseCase,
    ): Result {
        if (apiPlayController.isApiPlayExecuting) return Result(true, null)

        logger.d(LOG_TAG, "_CAST_ execute::deviceIdAsUuid = $deviceIdAsUuid")
        val audioCastRomids = listOf(
            "GOOGLE/Chromecast/Android/1.0///x/root=false",
            "ORANGE/Orangecast/Android/1.0///x/root=false",
            "ORANGE/Orangecast/Android/2.0///x/root=false",
        )
        // A romid that matches none of these exact strings skips the request and returns a result
        // that is neither ignored nor filled.
        if (!audioCastRomids.contains(castDeviceRomid)) return Result(false, null)

        val ocsAppProvider = config.ocsAppProvider
        val appDataProvider = config.appDataProvider
        apiPlayController.apply { isApiPlayExecuting = true }

        val playUrlsOutput = try {
            apiPlayCastUseCase.execute(
                ocsCastContentToInject.cid,
                appDataProvider,
                ocsAppProvider,
                deviceIdAsUuid,
                castDeviceRomid
            )
        } finally {
            // Clearing the flag in finally stops it staying true if the request throws, which
            // would make every later call come back ignored.
            apiPlayController.apply { isApiPlayExecuting = false }
        }

        logger.d(LOG_TAG, "_CAST_ playUrlsOutput = $playUrlsOutput")
        when (playUrlsOutput) {
            is Output.Error -> {
                // Reports the error under ContentCategory.OTHER with an empty list, then returns
                // no content.
                castErrorListener.onPlayApiError(
                    ContentCategory.OTHER,
                    ocsCastContentToInject.cid,
                    emptyList(),
                    playUrlsOutput
                )
                return Result(false, null)
            }

            is Output.Success -> {
                val playUrls = playUrlsOutput.result
                // Changes the caller's object in place and returns that same instance; missing
                // URLs become empty strings and a missing request time becomes 0.
                ocsCastContentToInject.apply {
                    apiPlayUrl = playUrls?.url ?: ""
                    apiPlayLicenseUrl = playUrls?.laurl ?: ""
                    apiPlayResponseTimeMillis = playUrls?.durationRequestMillis ?: 0
                }
                return Result(false, ocsCastContentToInject)
            }

        }
    }
}

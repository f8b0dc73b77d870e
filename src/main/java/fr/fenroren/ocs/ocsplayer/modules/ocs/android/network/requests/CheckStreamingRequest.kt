/*
 * Checks streaming for a user with two calls made in order on one API service. The first call
 * fetches a token and the second sends that token to the check endpoint. A failed first call is
 * logged and returned at once, so the second call never runs.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.CheckStreamingTokenDto

class CheckStreamingRequest(private val servicesFactory: ServicesFactory,
                            val requestHelper: RequestHelper) : BaseRequest() {

    suspend fun checkStreaming(appDataProvider: AppDataProvider,
                               ocsAppProvider: OcsAppProvider) : Output<CheckStreamingTokenDto> {
        val apiService = servicesFactory.getApiService(ocsAppProvider)

        val token = when(val tokenResult = safeApiCall {
            apiService.getCheckStreamingToken(
                userAgent = getUserAgent(),
                platformId = requestHelper.getPlatformIdValue(appDataProvider.provideIsTv(), "1.1.14"),
                userId = urlEncode(ocsAppProvider.provideUserId() ?: ""))
        }) {
            is Output.Success -> {
                // A success with a null body or null token gives an empty token, and the second
                // call is still made with it.
                tokenResult.result?.token ?: ""
            }
            is Output.Error -> {
                Logger.e(ConstantsOcs.LOG_TAG, "CheckStreamingRequest :: checkStreaming :: get token :: response=${tokenResult.errorResponse}")
                // Output.Error is an Output<Nothing>, so it can be returned as this method's
                // result without being converted.
                return tokenResult
            }
        }
        
        // The second call's Success or Error is returned as it is, without logging.
        return safeApiCall {
            apiService.checkStreaming(userAgent = getUserAgent(),
                platformId = requestHelper.getPlatformIdValue(appDataProvider.provideIsTv(), "1.1.14"),
                token = token)
        }
    }
}

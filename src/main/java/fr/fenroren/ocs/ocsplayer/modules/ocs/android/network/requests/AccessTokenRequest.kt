/*
 * Fetches an access token through the API service and, when the call succeeds, stores it in the
 * shared AccessTokenHolder so later code can read it. The call runs inside safeApiCall, so
 * failures come back as Output.Error and leave the held token unchanged.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.AccessTokenDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.tools.AccessTokenHolder

class AccessTokenRequest(
    private val accessTokenHolder: AccessTokenHolder,
    private val servicesFactory: ServicesFactory,
    private val requestHelper: RequestHelper
) : BaseRequest() {

    suspend fun getAccessToken(appDataProvider: AppDataProvider, ocsAppProvider: OcsAppProvider): Output<AccessTokenDto> {
        return super.safeApiCall {
            val service = servicesFactory.getApiService(ocsAppProvider)
            val userAgent = getUserAgent()
            val bearerToken = "bearertoken " + ocsAppProvider.provideBearerToken()
            val platformId = requestHelper.getPlatformIdValue(appDataProvider.provideIsTv(), "1.1.14")
            service.getAccessToken(userAgent, bearerToken, platformId)
        }.also {
            if (it is Output.Success) {
                // A success with a null body sets the held token to null, replacing any earlier
                // one.
                accessTokenHolder.accessToken = it.result?.accessToken
            }
        }
    }
}

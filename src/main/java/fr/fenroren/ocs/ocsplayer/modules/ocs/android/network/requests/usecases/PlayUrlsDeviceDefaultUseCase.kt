/*
 * Builds the deferred play-URLs request that sends only the base parameters, with neither a device
 * name nor a device id to replace.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.ApiService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params.PlayUrlsRequestParams
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper

import retrofit2.Response

/**
 * Holds no state of its own. Every value it sends comes from the PlayUrlsUseCase properties.
 */
class PlayUrlsDeviceDefaultUseCase(
    appDataProvider: AppDataProvider,
    accessToken: String?,
    playUrlsRequestParams: PlayUrlsRequestParams,
    userAgent: String,
    requestHelper: RequestHelper
) : PlayUrlsUseCase(appDataProvider, accessToken, playUrlsRequestParams, userAgent, requestHelper) {

    /**
     * Returns a lambda rather than a response, so nothing is sent and provideIsTv is not read
     * until the caller invokes it. Only deviceId and romId pass through the caller's urlEncode.
     * The other values go out as they are, with the token behind an accesstoken prefix.
     */
    override suspend fun getCall(
        apiService: ApiService,
        urlEncode: (String) -> String
    ): suspend () -> Response<PlayUrlsDto> =
        {
            apiService.getPlayUrls(
                userAgent = userAgent,
                accessToken = "accesstoken $accessToken",
                platformId = requestHelper.getPlatformIdValue(appDataProvider.provideIsTv(), "1.1.14"),
                widevineLevel = playUrlsRequestParams.widevineLevel,
                isH265Supported = playUrlsRequestParams.isH265Supported,
                cid = playUrlsRequestParams.cid,
                delivery = playUrlsRequestParams.delivery,
                deviceId = urlEncode(playUrlsRequestParams.deviceId),
                romId = urlEncode(playUrlsRequestParams.romId)
            )
        }
}

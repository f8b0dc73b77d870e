/*
 * Builds the deferred play-URLs request that adds a device name to the base parameters and goes
 * through getPlayUrlsDeviceName. No device id to replace is sent.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.ApiService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params.PlayUrlsRequestParams
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper

import retrofit2.Response

/**
 * Holds no state beyond the PlayUrlsUseCase properties, which the returned lambda reads when it
 * runs rather than when the object is built.
 */
class PlayUrlsDeviceNameUseCase(
    appDataProvider: AppDataProvider,
    accessToken: String?,
    playUrlsRequestParams: PlayUrlsRequestParams,
    userAgent: String,
    requestHelper: RequestHelper
) : PlayUrlsUseCase(appDataProvider, accessToken, playUrlsRequestParams, userAgent, requestHelper) {

    /**
     * A null deviceName becomes an empty string before urlEncode, so the parameter is still sent,
     * with no content. The request is sent only when the returned lambda is invoked. deviceId,
     * romId and deviceName go through the caller's urlEncode, and the other values are sent as
     * they are.
     */
    override suspend fun getCall(
        apiService: ApiService,
        urlEncode: (String) -> String
    ): suspend () -> Response<PlayUrlsDto> =
        {
            apiService.getPlayUrlsDeviceName(
                userAgent = userAgent,
                accessToken = "accesstoken $accessToken",
                platformId = requestHelper.getPlatformIdValue(appDataProvider.provideIsTv(), "1.1.14"),
                widevineLevel = playUrlsRequestParams.widevineLevel,
                isH265Supported = playUrlsRequestParams.isH265Supported,
                cid = playUrlsRequestParams.cid,
                delivery = playUrlsRequestParams.delivery,
                deviceId = urlEncode(playUrlsRequestParams.deviceId),
                romId = urlEncode(playUrlsRequestParams.romId),
                deviceName = urlEncode(playUrlsRequestParams.deviceName ?: "")
            )
        }
}

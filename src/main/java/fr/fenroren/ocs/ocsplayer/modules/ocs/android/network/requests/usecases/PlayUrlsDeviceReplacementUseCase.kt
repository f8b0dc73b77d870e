/*
 * Builds the deferred play-URLs request that adds a device id to replace to the base parameters
 * and goes through getPlayUrlsDeviceReplacement. No device name is sent.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.ApiService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params.PlayUrlsRequestParams
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper

import retrofit2.Response

/**
 * Holds no state beyond the PlayUrlsUseCase properties, which the returned lambda reads at
 * invocation time.
 */
class PlayUrlsDeviceReplacementUseCase(
    appDataProvider: AppDataProvider,
    accessToken: String?,
    playUrlsRequestParams: PlayUrlsRequestParams,
    userAgent: String,
    requestHelper: RequestHelper
) : PlayUrlsUseCase(appDataProvider, accessToken, playUrlsRequestParams, userAgent, requestHelper) {

    /**
     * A null deviceIdToReplace is encoded as an empty string, so the parameter is always present.
     * For example, a null value hands "" to urlEncode. The request is sent only when the returned
     * lambda runs, and platformId is worked out at that moment from provideIsTv.
     */
    override suspend fun getCall(
        apiService: ApiService,
        urlEncode: (String) -> String
    ): suspend () -> Response<PlayUrlsDto> =
        {
            apiService.getPlayUrlsDeviceReplacement(
                userAgent = userAgent,
                accessToken = "accesstoken $accessToken",
                platformId = requestHelper.getPlatformIdValue(appDataProvider.provideIsTv(), "1.1.14"),
                widevineLevel = playUrlsRequestParams.widevineLevel,
                isH265Supported = playUrlsRequestParams.isH265Supported,
                cid = playUrlsRequestParams.cid,
                delivery = playUrlsRequestParams.delivery,
                deviceId = urlEncode(playUrlsRequestParams.deviceId),
                romId = urlEncode(playUrlsRequestParams.romId),
                deviceIdToReplace = urlEncode(playUrlsRequestParams.deviceIdToReplace ?: "")
            )
        }
}

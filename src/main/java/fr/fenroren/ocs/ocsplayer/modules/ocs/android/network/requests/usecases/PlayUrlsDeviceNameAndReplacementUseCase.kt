/*
 * Builds the deferred play-URLs request that adds both a device name and a device id to replace to
 * the base parameters shared with the other PlayUrlsUseCase subclasses. The request goes through
 * getPlayUrlsDeviceNameAndReplacement. It is sent only when the lambda returned by getCall is
 * invoked, so values such as provideIsTv are read at that moment, not when the object is built.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.ApiService
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params.PlayUrlsRequestParams
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.RequestHelper

import retrofit2.Response

/**
 * Unlike PlayUrlsDeviceNameUseCase and PlayUrlsDeviceReplacementUseCase, this class sends
 * deviceName and deviceIdToReplace together. deviceId, romId and both optional values go through
 * the caller-supplied encoder. cid, delivery, widevineLevel and isH265Supported are sent
 * unencoded.
 */
class PlayUrlsDeviceNameAndReplacementUseCase(
    appDataProvider: AppDataProvider,
    accessToken: String?,
    playUrlsRequestParams: PlayUrlsRequestParams,
    userAgent: String,
    requestHelper: RequestHelper
) : PlayUrlsUseCase(appDataProvider, accessToken, playUrlsRequestParams, userAgent, requestHelper) {

    /**
     * Both optional values fall back to an empty string before urlEncode, so a missing name or
     * replacement id still produces the parameter with no content.
     */
    override suspend fun getCall(
        apiService: ApiService,
        urlEncode: (String) -> String
    ): suspend () -> Response<PlayUrlsDto> =
        {
            apiService.getPlayUrlsDeviceNameAndReplacement(
                userAgent = userAgent,
                accessToken = "accesstoken $accessToken",
                platformId = requestHelper.getPlatformIdValue(appDataProvider.provideIsTv(), "1.1.14"),
                widevineLevel = playUrlsRequestParams.widevineLevel,
                isH265Supported = playUrlsRequestParams.isH265Supported,
                cid = playUrlsRequestParams.cid,
                delivery = playUrlsRequestParams.delivery,
                deviceId = urlEncode(playUrlsRequestParams.deviceId),
                romId = urlEncode(playUrlsRequestParams.romId),
                deviceName = urlEncode(playUrlsRequestParams.deviceName ?: ""),
                deviceIdToReplace = urlEncode(playUrlsRequestParams.deviceIdToReplace ?: "")
            )
        }
}

/*
 * Builds play-URL request parameters for content played on a Cast receiver and sends them through
 * PlayUrlsRequest. The device identity comes from the caller's Cast values rather than from this
 * phone's DeviceManager. The Widevine level is fixed to L1, H.265 is always reported as
 * unsupported and delivery is always streaming.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DeliveryType
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params.PlayUrlsRequestParams
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.PlayUrlsRequest

class ApiPlayCastUseCase(
    private val playUrlsRequest: PlayUrlsRequest
) {

    suspend fun execute(
        cid: String,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        castDeviceIdAsUuid: String,
        castRomId: String
    ): Output<PlayUrlsDto> {
        // The two trailing nulls are positional arguments placed after named ones, so they fill
        // the two constructor parameters that follow romId in order; keep the named arguments in
        // constructor order or this call stops compiling.
        val playUrlsRequestParams =
            PlayUrlsRequestParams(
                bearerToken = ocsAppProvider.provideBearerToken(),
                widevineLevel = WidevineDrm.WidevineLevel.L1.level,
                isH265Supported = false, // Always false for Cast
                cid = cid,
                delivery = DeliveryType.STREAMING.type,
                deviceId = castDeviceIdAsUuid,
                romId = castRomId,
                null,
                null
            )
        // The bearer token and both providers go to the shared request, and its success or error
        // Output is returned as-is, without inspection.
        return playUrlsRequest.getPlayUrls(appDataProvider, ocsAppProvider, playUrlsRequestParams)
    }
}

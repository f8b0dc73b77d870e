/*
 * Assembles play-URL request parameters for content played on this device and fetches them through
 * PlayUrlsRequest. DeviceManager supplies the Widevine level, H.265 support, device UUID and ROM
 * id. OcsAppProvider supplies the bearer token and the ROM id suffix. The caller chooses the
 * delivery type and may pass a device name and a device id to replace, both null by default, and
 * the resulting Output is returned without inspection.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DeliveryType
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.dto.PlayUrlsDto
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.params.PlayUrlsRequestParams
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.Output
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests.PlayUrlsRequest

class ApiPlayUseCase(
    private val deviceManager: DeviceManager,
    private val playUrlsRequest: PlayUrlsRequest
) {

    /**
     * With forceSdQuality set, the request always declares Widevine L3 whatever the device
     * reports; when it is false, the level DeviceManager reports is sent unchanged.
     */
    suspend fun execute(
        playerContent: OcsPlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        deliveryType: DeliveryType,
        forceSdQuality: Boolean,
        deviceName: String? = null,
        deviceIdToReplace: String? = null
    ): Output<PlayUrlsDto> {
        val playUrlsRequestParams = PlayUrlsRequestParams(
            bearerToken = ocsAppProvider.provideBearerToken(),
            widevineLevel = if (forceSdQuality) WidevineDrm.WidevineLevel.L3.level else deviceManager.getWidevineLevel(),
            isH265Supported = deviceManager.isH265Supported(),
            cid = playerContent.cid ?: "",
            delivery = deliveryType.type,
            deviceId = deviceManager.getDeviceUUID(),
            romId = deviceManager.getRomId(ocsAppProvider.provideDeviceRomIdSuffix()),
            deviceName = deviceName,
            deviceIdToReplace = deviceIdToReplace
        )
        return playUrlsRequest.getPlayUrls(appDataProvider, ocsAppProvider, playUrlsRequestParams)
    }

}

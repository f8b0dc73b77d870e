/*
 * Builds the pipe-separated value of the platform id header from the TV flag, the OS release and
 * SDK level, the app version, the manufacturer, the model and the Widevine level.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.network.requests

import android.os.Build

import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs

class RequestHelper(private val deviceManager: DeviceManager) {

    /**
     * Create a String to pass as value for the platform id HTTP header field
     */
    fun getPlatformIdValue(isTv: Boolean, appVersion: String) =
        (if (isTv) {
            // For example, a TV on release 13 with SDK 33 and app version 2.1 gives the TV
            // constant, then |13 (33)|2.1|manufacturer|model|, then a Widevine marker. Any level
            // other than L1 yields the L3 marker.
            ConstantsOcs.HTTP_HEADER_PLATFORM_ID_VALUE_ANDROID_TV
        } else {
            ConstantsOcs.HTTP_HEADER_PLATFORM_ID_VALUE_ANDROID
        }) +
                "|${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})" +
                "|$appVersion" +
                "|${Build.MANUFACTURER}" +
                "|${Build.MODEL}" +
                "|${
                    if (deviceManager.getWidevineLevel() == WidevineDrm.WidevineLevel.L1.level) {
                        ConstantsOcs.HTTP_HEADER_PLATFORM_ID_VALUE_WIDEVINE_L1
                    } else {
                        ConstantsOcs.HTTP_HEADER_PLATFORM_ID_VALUE_WIDEVINE_L3
                    }
                }"
}

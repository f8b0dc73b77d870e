// Stand-in for the Android device's Widevine DRM module (a Robolectric shadow of MediaDrm): a software (L3) module.
package fr.fenroren.ocs.host

import android.media.MediaDrm
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import java.util.UUID

/**
 * Robolectric opens MediaDrm with no module behind it, so its properties read as null, which no
 * device answers. This one answers as a device with Widevine L3 and no external display. Tests
 * and the start command name it in @Config(shadows = ...). It opens sessions and makes key
 * requests (the request carries the content's init data), which the app sends to a licence server;
 * it holds no licence, since the licence server grants none.
 */
@Implements(MediaDrm::class)
class DeviceWidevine {

    @Implementation
    fun getPropertyString(propertyName: String): String = when (propertyName) {
        MediaDrm.PROPERTY_VENDOR -> "Google"
        MediaDrm.PROPERTY_VERSION -> "16.0.0"
        "securityLevel" -> "L3"
        "hdcpLevel", "maxHdcpLevel" -> "HDCP-1.4"
        else -> throw IllegalStateException("unknown property $propertyName")
    }

    @Implementation
    fun getPropertyByteArray(propertyName: String): ByteArray = when (propertyName) {
        "deviceUniqueId" -> "host-stand-in-device".toByteArray()
        else -> throw IllegalStateException("unknown property $propertyName")
    }

    @Implementation
    fun openSessionNative(level: Int): ByteArray = UUID.randomUUID().toString().toByteArray()

    @Implementation
    fun getKeyRequestNative(
        scope: ByteArray, init: ByteArray?, mimeType: String?, keyType: Int, optionalParameters: HashMap<String, String>?
    ): MediaDrm.KeyRequest {
        val request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest::class.java)
        ReflectionHelpers.setField(request, "mData", init ?: ByteArray(0))
        ReflectionHelpers.setField(request, "mDefaultUrl", "")
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL)
        return request
    }
}

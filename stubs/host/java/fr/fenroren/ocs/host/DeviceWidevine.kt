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
 * and the start command name it in @Config(shadows = ...).
 *
 * It opens sessions and makes a licence request of a session's init data (the content's PSSH
 * data), which the player posts to the licence server; it holds no keys, so it decrypts nothing.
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

    private val sessions = mutableSetOf<String>()

    @Implementation
    fun openSession(): ByteArray = UUID.randomUUID().toString().toByteArray().also { sessions.add(String(it)) }

    @Implementation
    fun closeSession(sessionId: ByteArray) {
        sessions.remove(String(sessionId))
    }

    @Implementation
    fun getKeyRequest(
        scope: ByteArray, init: ByteArray?, mimeType: String?, keyType: Int, optionalParameters: HashMap<String, String>?
    ): MediaDrm.KeyRequest {
        check(String(scope) in sessions) { "session not opened" }
        return ReflectionHelpers.callConstructor(MediaDrm.KeyRequest::class.java).also {
            ReflectionHelpers.setField(it, "mData", init ?: ByteArray(0))
            ReflectionHelpers.setField(it, "mDefaultUrl", "")
            ReflectionHelpers.setField(it, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL)
        }
    }
}

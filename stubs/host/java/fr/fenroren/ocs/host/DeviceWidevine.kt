// Stand-in for the Android device's Widevine DRM module (a Robolectric shadow of MediaDrm): a software (L3) module.
package fr.fenroren.ocs.host

import android.media.MediaDrm
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Robolectric opens MediaDrm with no module behind it, so its properties read as null, which no
 * device answers. This one answers as a device with Widevine L3 and no external display. Tests
 * and the start command name it in @Config(shadows = ...).
 *
 * It opens sessions and makes a licence request of a session's init data (the content's PSSH
 * data), which the player posts to the licence server. It loads the keys of a licence given to it
 * (a licence response, read as JSON: {"licenseDurationSeconds": N}) for that duration, and keeps
 * an offline licence on the device under the key set id it returns, for a later session to restore.
 * The backend's licence server grants none: only a test's own call gives it a licence.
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
    /** Sessions whose last key request was for an offline licence. */
    private val offlineRequests = mutableSetOf<String>()
    /** The end of the keys loaded in each session (epoch millis). */
    private val keysEnd = mutableMapOf<String, Long>()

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
        if (keyType == MediaDrm.KEY_TYPE_OFFLINE) offlineRequests.add(String(scope)) else offlineRequests.remove(String(scope))
        return ReflectionHelpers.callConstructor(MediaDrm.KeyRequest::class.java).also {
            ReflectionHelpers.setField(it, "mData", init ?: ByteArray(0))
            ReflectionHelpers.setField(it, "mDefaultUrl", "")
            ReflectionHelpers.setField(it, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL)
        }
    }

    /** Loads a licence's keys in the session; an offline licence is kept and its key set id returned. */
    @Implementation
    fun provideKeyResponse(scope: ByteArray, response: ByteArray): ByteArray? {
        val session = String(scope)
        check(session in sessions) { "session not opened" }
        val end = System.currentTimeMillis() + 1000 * JSONObject(String(response)).getLong("licenseDurationSeconds")
        keysEnd[session] = end
        if (!offlineRequests.remove(session)) {
            return null
        }
        return UUID.randomUUID().toString().toByteArray().also { offlineLicences[String(it)] = end }
    }

    @Implementation
    fun restoreKeys(sessionId: ByteArray, keySetId: ByteArray) {
        check(String(sessionId) in sessions) { "session not opened" }
        keysEnd[String(sessionId)] = offlineLicences[String(keySetId)] ?: throw IllegalArgumentException("no licence of this key set id")
    }

    /** What is left of the session's keys, in seconds, under Widevine's names. */
    @Implementation
    fun queryKeyStatus(sessionId: ByteArray): HashMap<String, String> {
        val left = maxOf(0L, ((keysEnd[String(sessionId)] ?: 0L) - System.currentTimeMillis()) / 1000).toString()
        return hashMapOf("LicenseDurationRemaining" to left, "PlaybackDurationRemaining" to left)
    }

    companion object {
        /** The offline licences kept on the device, by key set id: when they end (epoch millis). */
        private val offlineLicences = ConcurrentHashMap<String, Long>()
    }
}

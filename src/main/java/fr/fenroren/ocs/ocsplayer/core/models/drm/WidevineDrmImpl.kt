/*
 * Reads Widevine properties through one ExoPlayer FrameworkMediaDrm made at construction, which
 * throws UnsupportedDrmException if Widevine is unavailable. Each getter queries the DRM again, so
 * no value is cached.
 */
package fr.fenroren.ocs.ocsplayer.core.models.drm

import android.util.Base64
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import java.io.UnsupportedEncodingException
import java.util.UUID

class WidevineDrmImpl @Throws(UnsupportedDrmException::class) constructor() : WidevineDrm {

    private val exoMediaDrm: FrameworkMediaDrm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)

    override val uniqueUUID: UUID
        @Throws(UnsupportedEncodingException::class)
        get() {
            // The raw device id is Base64-encoded without line breaks, so the same bytes always
            // give the same string.
            val uniqueId = Base64.encodeToString(exoMediaDrm.getPropertyByteArray("deviceUniqueId"), Base64.NO_WRAP)
            val bytes = uniqueId.toByteArray(charset("utf8"))
            // nameUUIDFromBytes builds an MD5-based UUID, so the same device id always maps to the
            // same UUID.
            return UUID.nameUUIDFromBytes(bytes)
        }

    override val widevineLevel: WidevineDrm.WidevineLevel
        get() {
            val sec = exoMediaDrm.getPropertyString("securityLevel")
            // Only an exact "L1" string gives L1; any other value, such as "L2", falls back to L3.
            return if (WidevineDrm.WidevineLevel.L1.label == sec) {
                WidevineDrm.WidevineLevel.L1
            } else {
                WidevineDrm.WidevineLevel.L3
            }
        }

    override val HDCPLevel: String
        get() {
            return exoMediaDrm.getPropertyString("hdcpLevel")
        }

    override val maxHDCPLevel: String
        get() {
            return exoMediaDrm.getPropertyString("maxHdcpLevel")
        }
}

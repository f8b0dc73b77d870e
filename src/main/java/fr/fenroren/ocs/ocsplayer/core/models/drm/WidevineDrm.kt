package fr.fenroren.ocs.ocsplayer.core.models.drm

import java.io.UnsupportedEncodingException
import java.util.UUID

interface WidevineDrm {

    @get:Throws(UnsupportedEncodingException::class)
    val uniqueUUID: UUID

    val widevineLevel: WidevineLevel

    val HDCPLevel: String

    val maxHDCPLevel: String

    /**
     * Each level pairs a label with a number; the label is compared with the reported security
     * level.
     */
    enum class WidevineLevel(val label: String, val level: Int) {
        L1("L1", 64),
        L3("L3", 8)
    }
}

package fr.fenroren.ocs.ocsplayer.core.managers.device

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerErrorListener

/**
 * Device capabilities, the pre-play device check and the Widevine L3 fallback state.
 */
interface DeviceManager {

    /**
     * True while the L3 fallback forced by [forceL3Fallback] is in force.
     */
    val isForcedFallbackToL3: Boolean

    /**
     * Widevine level in use: 64 (L1) or 8 (L3); L3 while the fallback is forced.
     */
    fun getWidevineLevel(): Int

    fun forceL3Fallback()

    fun getTotalRamMemory(): Long

    fun isTablet(): Boolean

    fun isH265Supported(): Boolean

    fun getDeviceUUID(): String

    fun getRomId(suffix: String?): String

    /**
     * Checks the device may play protected content. On failure the listener is told why and false
     * is returned.
     */
    fun checkDevice(appDataProvider: AppDataProvider, playerErrorListener: PlayerErrorListener?): Boolean

    fun release()
}

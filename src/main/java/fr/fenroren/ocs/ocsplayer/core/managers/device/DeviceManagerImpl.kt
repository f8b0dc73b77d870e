/*
 * Answers the player's device questions: RAM, screen size class, H.265 decoding, the Widevine
 * level and UUID, a ROM id string, and whether playback may start. The L3 fallback is a timestamp
 * in private shared preferences, so it outlives the process. forceL3Fallback writes it,
 * isForcedFallbackToL3 reads it, and getWidevineLevel checks that state before asking the DRM.
 * checkDevice runs the root test, then HDCP, then the external display test, and stops at the
 * first failure. The H.265 answer is cached in memory until release clears it.
 */
package fr.fenroren.ocs.ocsplayer.core.managers.device

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Build

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.util.MimeTypes

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerErrorListener
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerInitError
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.core.tools.Logger

import java.io.File

/**
 * Reads the device facts from the system and from [WidevineDrm]. The L3 fallback is stored in the
 * shared preferences with its start time and lasts [ConstantsCore.L3_FALLBACK_PERIOD_MILLIS].
 */
class DeviceManagerImpl(
    private val context: Context,
    private val widevineDrm: WidevineDrm
) : DeviceManager {

    private val sharedPreferences =
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    private var h265Supported: Boolean? = null

    override val isForcedFallbackToL3: Boolean
        get() {
            // With no key stored, the NO_FALLBACK default comes back and means no fallback.
            val forcedSince = sharedPreferences.getLong(KEY_L3_FALLBACK_TIME, NO_FALLBACK)
            // Expires by age alone: a timestamp older than the period reads false, and the key is
            // never removed, only overwritten by the next forceL3Fallback.
            return forcedSince != NO_FALLBACK &&
                System.currentTimeMillis() - forcedSince < ConstantsCore.L3_FALLBACK_PERIOD_MILLIS
        }

    /**
     * The fallback overrides the level the DRM reports, so an L1 device reports 8 while the
     * fallback lasts.
     */
    override fun getWidevineLevel(): Int =
        if (isForcedFallbackToL3) WidevineDrm.WidevineLevel.L3.level else widevineDrm.widevineLevel.level

    override fun forceL3Fallback() {
        Logger.d(ConstantsCore.LOG_TAG, "DeviceManager :: forceL3Fallback")
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // time for the next read.
        sharedPreferences.edit().putLong(KEY_L3_FALLBACK_TIME, System.currentTimeMillis()).apply()
    }

    override fun getTotalRamMemory(): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        // totalMem is in bytes.
        return memoryInfo.totalMem
    }

    /**
     * The large and extra-large size classes count as tablets; the normal and small classes do
     * not.
     */
    override fun isTablet(): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * The codec query runs only while the cache is null, and a failed query also caches false, so
     * it is not retried until release.
     */
    override fun isH265Supported(): Boolean =
        h265Supported ?: try {
            // Asks ExoPlayer for an H.265 decoder with the secure and tunneling flags from
            // ConstantsCore; null means no decoder matched.
            MediaCodecUtil.getDecoderInfo(MimeTypes.VIDEO_H265, ConstantsCore.H265_SECURE, ConstantsCore.H265_TUNNELING) != null
        } catch (e: MediaCodecUtil.DecoderQueryException) {
            Logger.e(ConstantsCore.LOG_TAG, "DeviceManager :: isH265Supported", e)
            false
        }.also { h265Supported = it }

    override fun getDeviceUUID(): String = widevineDrm.uniqueUUID.toString()

    /**
     * Same layout as the cast receivers' ROM ids: manufacturer/model/Android/release///x/root=..,
     * followed by the suffix.
     */
    override fun getRomId(suffix: String?): String =
        "${Build.MANUFACTURER}/${Build.MODEL}/Android/${Build.VERSION.RELEASE}///x/root=${isRooted()}${suffix.orEmpty()}"

    override fun checkDevice(appDataProvider: AppDataProvider, playerErrorListener: PlayerErrorListener?): Boolean {
        // Root is tested before HDCP, so a rooted device reports only DEVICE_ROOTED_ERROR.
        val initError = when {
            isRooted() -> PlayerInitError.DEVICE_ROOTED_ERROR
            isHdcpMissing() -> PlayerInitError.HDCP_NOT_SUPPORTED_ERROR
            else -> null
        }
        if (initError != null) {
            Logger.d(ConstantsCore.LOG_TAG, "DeviceManager :: checkDevice :: $initError")
            // The listener may be null, and then the caller learns of the failure only from the
            // false result.
            playerErrorListener?.onPlayerInitError(initError)
            return false
        }
        // A TV plays on its own screen; elsewhere a second (presentation) display is an external output.
        if (!appDataProvider.provideIsTv() && hasExternalDisplay()) {
            Logger.d(ConstantsCore.LOG_TAG, "DeviceManager :: checkDevice :: external display")
            playerErrorListener?.onDeviceTvOutputError()
            return false
        }
        return true
    }

    override fun release() {
        // Clears only the H.265 cache; the L3 fallback in the preferences survives release.
        h265Supported = null
    }

    /**
     * The device counts as rooted if an su file exists at any one of the listed paths.
     */
    private fun isRooted(): Boolean = SU_PATHS.any { File(it).exists() }

    /**
     * True when a display is connected without HDCP protection.
     */
    private fun isHdcpMissing(): Boolean {
        val hdcpLevel = try {
            widevineDrm.HDCPLevel
        } catch (e: Exception) {
            Logger.e(ConstantsCore.LOG_TAG, "DeviceManager :: HDCP level", e)
            // If the HDCP level cannot be read, the device counts as protected, so this check does
            // not stop playback.
            return false
        }
        // Only the two listed strings count as missing HDCP; any other level string passes.
        return hdcpLevel in UNPROTECTED_HDCP_LEVELS
    }

    private fun hasExternalDisplay(): Boolean {
        // Without a DisplayManager, the device is taken to have no external display.
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager ?: return false
        // Only displays in the presentation category are counted.
        return displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).isNotEmpty()
    }

    companion object {
        private const val SHARED_PREFERENCES_NAME = "player.device"
        private const val KEY_L3_FALLBACK_TIME = "key.l3.fallback.time"
        /**
         * -1 marks that no fallback is stored; it is never a real time that currentTimeMillis
         * returns.
         */
        private const val NO_FALLBACK = -1L
        /**
         * These strings are compared exactly, so the case and spelling must match what the DRM
         * reports.
         */
        private val UNPROTECTED_HDCP_LEVELS = setOf("Unprotected", "HDCP-None")
        private val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su", "/system/sd/xbin/su"
        )
    }
}

/*
 * Maps a download bitrate to a quality tier, pairing each bitrate with an H265 height. The three
 * known bitrate constants get named tiers, and any other value becomes a custom tier that keeps
 * the given bitrate.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.models

import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads

/**
 * Sealed class which represents the quality of download content
 */
sealed class DownloadQuality private constructor(val bitrate: Long, val h265Height: Int) {
    companion object {
        /**
         * Returns a new instance on each call, and these are plain classes, so two results are
         * equal only by type check, not by ==.
         */
        fun fromBitrate(bitrate: Long): DownloadQuality = when (bitrate) {
            ConstantsDownloads.BITRATE_QUALITY_HIGH -> HighBitrateQuality()
            ConstantsDownloads.BITRATE_QUALITY_MEDIUM -> MediumBitrateQuality()
            ConstantsDownloads.BITRATE_QUALITY_LOW -> LowBitrateQuality()
            else -> CustomBitrateQuality(bitrate)
        }
    }

    class HighBitrateQuality : DownloadQuality(ConstantsDownloads.BITRATE_QUALITY_HIGH, ConstantsDownloads.H265_HEIGHT_HIGH)
    /**
     * Only the high tier uses H265_HEIGHT_HIGH; the medium, low and custom tiers all share
     * H265_HEIGHT_LOW.
     */
    class MediumBitrateQuality : DownloadQuality(ConstantsDownloads.BITRATE_QUALITY_MEDIUM, ConstantsDownloads.H265_HEIGHT_LOW)
    class LowBitrateQuality : DownloadQuality(ConstantsDownloads.BITRATE_QUALITY_LOW, ConstantsDownloads.H265_HEIGHT_LOW)
    class CustomBitrateQuality(bitrate: Long) : DownloadQuality(bitrate, ConstantsDownloads.H265_HEIGHT_LOW)
}

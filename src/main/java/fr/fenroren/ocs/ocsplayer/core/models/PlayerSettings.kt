/*
 * Holds the player's tunable settings: a memory threshold, buffer durations and initial bitrates
 * for on-demand (svod) and live playback, back-buffer and allocator options, adaptive quality
 * thresholds, retry counts, network protocol toggles and debug flags. Every field is mutable and
 * defaults to a value from ConstantsCore, except debugMode, logCronet and forceSdQuality, which
 * default to false. As a data class, it supports copy, so a variant can be made with only some
 * fields changed. The one method turns an error count into a retry delay.
 */
package fr.fenroren.ocs.ocsplayer.core.models

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import kotlin.math.min

/**
 *  Classe utilitaire pour régler les paramètres internes du player
 */
data class PlayerSettings (
    var ramLowMemoryMaxSize: Long = ConstantsCore.RAM_LOW_MEMORY_MAX_SIZE,

    var svodBufferMinMs: Int = ConstantsCore.EXO_BUFFER_MIN_MS_SVOD,
    var svodBufferMaxMs: Int = ConstantsCore.EXO_BUFFER_MAX_MS_SVOD,
    var svodBufferLowMemoryMsL3: Int = ConstantsCore.EXO_BUFFER_MS_SVOD_LOW_MEMORY_L3,
    var svodBufferLowMemoryMsL1: Int = ConstantsCore.EXO_BUFFER_MS_SVOD_LOW_MEMORY_L1,
    var svodBufferForPlaybackMs: Int = ConstantsCore.EXO_BUFFER_FOR_PLAYBACK_MS_SVOD,
    var svodBufferForPlaybackAfterRebufferMs: Int = ConstantsCore.EXO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS_SVOD,
    var svodMaxInitialBitrate: Long = ConstantsCore.EXO_MAX_INITIAL_BITRATE_SVOD,

    var liveBufferMs: Int = ConstantsCore.EXO_BUFFER_MS_LIVE,
    var liveBufferForPlaybackMs: Int = ConstantsCore.EXO_BUFFER_FOR_PLAYBACK_MS_LIVE,
    var liveBufferForPlaybackAfterRebufferMs: Int = ConstantsCore.EXO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS_LIVE,
    var liveMaxInitialBitrate: Long = ConstantsCore.EXO_MAX_INITIAL_BITRATE_LIVE,

    var backBufferDurationMs: Int = ConstantsCore.EXO_BACK_BUFFER_DURATION_MS,
    var retainBackBufferFromKeyFrame: Boolean = ConstantsCore.EXO_RETAIN_BACK_BUFFER_FROM_KEYFRAME,
    var allocatorTrimOnReset: Boolean = ConstantsCore.EXO_ALLOCATOR_TRIM_ON_RESET,
    var bufferSegmentSize: Int = ConstantsCore.EXO_BUFFER_SEGMENT_SIZE,

    var minDurationForQualityIncreaseMs: Int = ConstantsCore.EXO_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
    var maxDurationForQualityDecreaseMs: Int = ConstantsCore.EXO_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
    var minDurationToRetainAfterDiscardMs: Int = ConstantsCore.EXO_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
    var bandwidthFraction: Float = ConstantsCore.EXO_BANDWIDTH_FRACTION,

    var bufferedFractionToLiveEdgeForQualityIncrease: Float = ConstantsCore.EXO_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE,

    var svodMaxRetryCount: Int = ConstantsCore.EXO_MAX_RETRY_COUNT_SVOD,
    var liveMaxRetryCount: Int = ConstantsCore.EXO_MAX_RETRY_COUNT_LIVE,
    var trackBlacklistMs: Long = ConstantsCore.EXO_TRACK_BLACKLIST_MS,

    var enableHttp2: Boolean = ConstantsCore.SETTINGS_ENABLE_HTTP2,
    var enableQuic: Boolean = ConstantsCore.SETTINGS_ENABLE_QUIC,

    var debugMode: Boolean = false,
    var logCronet: Boolean = false,
    var forceSdQuality: Boolean = false
) {
    /**
     * Retry delay growing by one second per error, capped at five seconds.
     */
    fun getRetryDelayMsFor(errorCount: Int): Long {
        // The first error yields no delay because the count is reduced by one first. For example,
        // 3 gives 2000 ms and 7 gives 6000 ms, which is capped to 5000 ms. Only an upper bound is
        // applied, so a count of 0 returns -1000.
        return min((errorCount - 1) * 1000L,
            5000L
        )
    }

}

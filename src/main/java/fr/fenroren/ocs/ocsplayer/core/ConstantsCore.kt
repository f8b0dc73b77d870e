/*
 * Holds fixed player-core settings as read-only values on a companion object, read as
 * ConstantsCore.NAME without an instance. They cover a log tag and app name, ExoPlayer buffering,
 * retry, quality-switching and timeout values split into SVOD, download and live variants, H.265
 * flags, a debug delay, protocol switches, default Youbora field labels and an L3 fallback period.
 */
package fr.fenroren.ocs.ocsplayer.core

class ConstantsCore {
    companion object {
        //App params
        val LOG_TAG = "Player::Core"
        val APPLICATION_NAME = "Player"

        //Exoplayer Buffering settings
        val RAM_LOW_MEMORY_MAX_SIZE = 1610612736L // 1.5Go
        /**
         * Low-memory SVOD buffer sizes are 60000 ms (60 s) for L3 and 30000 ms (30 s) for L1, both
         * under the 120 s regular SVOD value.
         */
        val EXO_BUFFER_MS_SVOD_LOW_MEMORY_L3 = 60000
        val EXO_BUFFER_MS_SVOD_LOW_MEMORY_L1 = 30000
        /**
         * Min and max are equal, so the SVOD buffer is a fixed 120 s target rather than a range;
         * the download pair works the same way at 240 s.
         */
        val EXO_BUFFER_MIN_MS_SVOD = 120000    // 120 secondes
        val EXO_BUFFER_MAX_MS_SVOD = 120000    // 120 secondes
        val EXO_BUFFER_MIN_MS_DOWNLOAD = 240000    // 240 secondes
        val EXO_BUFFER_MAX_MS_DOWNLOAD = 240000    // 240 secondes
        val EXO_BUFFER_MS_LIVE = 30000 //30 secondes
        /**
         * Playback may start once 2 s are buffered for SVOD and 5 s for live; the after-rebuffer
         * values below repeat these same figures.
         */
        val EXO_BUFFER_FOR_PLAYBACK_MS_SVOD = 2000 // 2 secondes
        val EXO_BUFFER_FOR_PLAYBACK_MS_LIVE = 5000 // 5 secondes
        val EXO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS_SVOD = 2000
        val EXO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS_LIVE = 5000
        val EXO_MAX_INITIAL_BITRATE_SVOD = 2726297L
        val EXO_MAX_INITIAL_BITRATE_LIVE = 2726297L
        val EXO_BACK_BUFFER_DURATION_MS = 10 * 1000 // 10 secondes
        val EXO_RETAIN_BACK_BUFFER_FROM_KEYFRAME = true
        val EXO_ALLOCATOR_TRIM_ON_RESET = true
        val EXO_BUFFER_SEGMENT_SIZE = 32768
        val EXO_TRACK_BLACKLIST_MS = 60000L
        val EXO_MAX_RETRY_COUNT_SVOD = 6
        val EXO_MAX_RETRY_COUNT_LIVE = 6
        val EXO_MIN_DURATION_FOR_QUALITY_INCREASE_MS = 10000
        val EXO_MAX_DURATION_FOR_QUALITY_DECREASE_MS = 25000
        val EXO_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 25000
        /**
         * Both fractions are on a 0–1 scale, so 0.75f means three quarters.
         */
        val EXO_BANDWIDTH_FRACTION = 0.75f
        val EXO_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE = 0.75F
        val EXO_READ_TIMEOUT = 60000 // 60 secondes
        val EXO_CONNECT_TIMEOUT = 60000 // 60 secondes

        val H265_TUNNELING = false
        val H265_SECURE = true


        //Settings
        val SETTINGS_DEBUG_DELAY_MILLIS = 1000L

        //Exoplayer settings
        val SETTINGS_ENABLE_QUIC = false
        val SETTINGS_ENABLE_HTTP2 = false

        //Youbora
        val YOUBORA_ACCOUNT = "YOUR_YOUBORA_ACCOUNT"
        val YOUBORA_DEFAULT_ENABLED = false
        val YOUBORA_DEFAULT_AUDIO_TYPE = "Stereo"
        val YOUBORA_DEFAULT_AUDIO_CHANNELS = "2.0"
        val YOUBORA_DEFAULT_PRICE = 0
        /**
         * Each number groups the labels for one custom field, e.g. field 3 takes unknown, nosubs
         * or subs, and field 5 takes smartphone, tablet or AndroidTV.
         */
        val YOUBORA_CUSTOM_1_SD = "SD"
        val YOUBORA_CUSTOM_1_HD = "HD"
        val YOUBORA_CUSTOM_3_DEFAULT = "unknown"
        val YOUBORA_CUSTOM_3_NO_SUBS = "nosubs"
        val YOUBORA_CUSTOM_3_SUBS = "subs"
        val YOUBORA_CUSTOM_4_DEFAULT = "unknown"
        val YOUBORA_CUSTOM_4_MONO = "MonoTrack"
        val YOUBORA_CUSTOM_4_MULTI = "MultiTrack"
        val YOUBORA_CUSTOM_5_MOBILE = "smartphone"
        val YOUBORA_CUSTOM_5_TABLET = "tablet"
        val YOUBORA_CUSTOM_5_TV = "AndroidTV"
        val YOUBORA_CUSTOM_12_L1 = "Widevine L1"
        val YOUBORA_CUSTOM_12_L3 = "Widevine L3"
        val YOUBORA_CUSTOM_15_LOCALE = "local"
        val YOUBORA_CUSTOM_15_STREAM = "strm"

        // L3 fallback limit
        val L3_FALLBACK_PERIOD_MILLIS: Long = 7776000000L // 90 days
    }
}

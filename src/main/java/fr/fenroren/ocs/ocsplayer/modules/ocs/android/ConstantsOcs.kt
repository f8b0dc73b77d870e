/*
 * Holds the fixed settings of the Android player module in one companion object. These cover timer
 * delays, skip and inactivity thresholds, focus animation values, HTTP header names and values,
 * and default content durations. Units differ by name: some values are in milliseconds and others
 * in seconds.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

class ConstantsOcs {
    companion object {
        val TIMER_CHECK_SIMULTANEOUS_INIT_DELAY_MILLISECONDS: Long = 0
        val LOG_TAG = "Player::Ocs::Android"
        val LOG_ERROR_EMPTY_MESSAGE = "Empty message"

        val FOCUS_ANIMATION_SCALE = 1.2f
        val FOCUS_ANIMATION_DURATION: Long = 200

        /**
         * 2 * 60 * 60 * 1000 = 7,200,000 milliseconds.
         */
        val INACTIVITY_MILLIS: Long = 2 * 60 * 60 * 1000 // 2h
        val SKIP_NEXT_ZONE_INTERVAL: Long = 10 * 60 * 1000 // 10 minutes
        val SKIP_UI_AUTO_MIN_DURATION_SECONDS: Int = 10
        val SKIP_END_AUTO_DURATION_MILLIS: Long = 8 * 1000 // 8s
        val SKIP_START_AUTO_DURATION_MILLIS: Long = 7 * 1000 // 7s
        /**
         * Unlike the millisecond values above, this is in seconds.
         */
        val SKIP_HANDLED_MIN_DURATION_SECONDS = 2

        val TIMER_LIVE_UPDATE_DELAY_MILLISECONDS = 60 * 1000L
        /**
         * 5 * 60 = 300, in seconds, while the neighbouring timers are in milliseconds.
         */
        val TIMER_PUT_BOOKMARK_DEFAULT_DELAY_SECONDS = 5 * 60
        val TIMER_PUT_BOOKMARK_INIT_DELAY_MILLISECONDS = 4 * 1000L
        val TIMER_SAVE_POSITION_DELAY_MILLISECONDS = 2 * 1000L
        /**
         * Unlike the rest, this is a var, so any code can change it at runtime and every later
         * reader sees the new value.
         */
        var LIVE_UPDATE_MAX_RETRY = 6

        val HTTP_HEADER_REFRESH_DELAY = "Refreshdelay"
        val HTTP_HEADER_PLATFORM_ID_VALUE_ANDROID = "Android"
        val HTTP_HEADER_PLATFORM_ID_VALUE_ANDROID_TV = "AndroidTV"
        val HTTP_HEADER_PLATFORM_ID_VALUE_WIDEVINE_L1 = "L1"
        val HTTP_HEADER_PLATFORM_ID_VALUE_WIDEVINE_L3 = "L3"

        val CONTENT_DEFAULT_CSA_DURATION_SECONDS = 2
        val CONTENT_DEFAULT_PREROLL_DURATION_SECONDS: Int = 5
    }
}

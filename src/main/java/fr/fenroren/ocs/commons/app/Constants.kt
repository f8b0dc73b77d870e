/*
 * Holds app-wide timing, spacing, avatar, cast and download values as compile-time constants in a
 * companion object, so callers read them as Constants.NAME without creating an instance.
 */
package fr.fenroren.ocs.commons.app

class Constants {

    companion object {
        /**
         * The L suffix makes this a Long of 2000 milliseconds, that is two seconds, matching the
         * other duration constants below.
         */
        const val SPLASH_MIN_DURATION_MILLIS = 2000L
        const val SEARCH_TEXT_MIN_LENGTH = 2

        // Listing
        const val PROFILE_SPACE_SIZE_LINEAR = 5
        const val PROFILE_SPACE_SIZE_GRID = 104
        const val HBO_HEROZONE_AUTOSCROLL_DELAY_MS = 5000L
        /**
         * Aliases the HBO delay rather than repeating 5000, so both herozones scroll at the same
         * pace and changing the HBO value changes the replay one too.
         */
        const val REPLAY_HEROZONE_AUTOSCROLL_DELAY_MS = HBO_HEROZONE_AUTOSCROLL_DELAY_MS

        const val HBO_SECTION_HORIZONTAL_SPACE_SIZE_LINEAR_PHONE = 20
        const val HBO_EDITION_HORIZONTAL_SPACE_SIZE_LINEAR_PHONE = 40
        const val REPLAY_SECTION_HORIZONTAL_SPACE_SIZE_LINEAR_PHONE = 20
        const val LIVE_SPACE_SIZE_LINEAR_PHONE = 56
        const val LIVE_SPACE_SIZE_GRID_TABLET = 56
        const val CONTENTS_LIST_SPACE_SIZE_GRID = 24
        const val CONTENTS_LIST_SPACE_SIZE_LINEAR_PHONE = 32
        const val CONTENTS_LIST_SPACE_SIZE_LINEAR_TABLET = 12
        const val ADDITIONAL_CONTENTS_HORIZONTAL_SPACE_SIZE_LINEAR_PHONE = 16
        const val SLIDE_EXPLODE_MARGIN_TOP_DP = 8

        const val AVATAR_DEFAULT_PADDING_DP = 16.0f
        const val AVATAR_ORANGE_PADDING_DP = 10.0f
        const val AVATAR_SIZE_DP = 40.0f
        const val AVATAR_SPACE_SIZE_GRID_PHONE = 8
        const val AVATAR_SPACE_SIZE_GRID_TABLET = 16
        const val AVATAR_SELECTION_COLUMNS_MOBILE = 3
        const val AVATAR_SELECTION_COLUMNS_TABLET = 6

        // Cast
        const val CAST_DEVICE_ROM_ID_GOOGLE = "GOOGLE/Chromecast/Android/1.0///x/root=false"
        const val CAST_DEVICE_ROM_ID_ORANGE_V1 = "ORANGE/Orangecast/Android/1.0///x/root=false"
        /**
         * The three ROM ids share one slash-separated shape and differ only in vendor, device name
         * and version field, so any new entry must follow that exact format.
         */
        const val CAST_DEVICE_ROM_ID_ORANGE_V2 = "ORANGE/Orangecast/Android/2.0///x/root=false"

        // Seek duration used by Cast API (10 seconds)
        const val CAST_SEEK_DURATION_MS = 10000L

        // MyPrograms
        const val BANNER_MOTION_DURATION = 300L
        /**
         * At 7000 ms the banner progress lasts far longer than the 300 ms banner motion.
         */
        const val BANNER_PROGRESS_DURATION = 7000L
        const val REMOVE_MODE_MOTION_DURATION = 300L
        const val MY_PROGRAMS_TABLET_MIN_ITEMS_COUNT = 5

        // Download
        const val DOWNLOAD_PROGRESS_ANIM_DURATION_MILLIS = 500L
        const val DOWNLOAD_REMOVE_IGNORE_DELAY_DURATION = 200L
        const val DOWNLOAD_LATEST_COUNT = 6
        /**
         * Measured in days, unlike the millisecond durations around it.
         */
        const val DOWNLOAD_WILL_EXPIRE_DAYS = 5

        const val DOWNLOAD_HEADER_SPACE_SIZE_GRID_TABLET = 56
        const val DOWNLOAD_HEADER_SPACE_SIZE_LINEAR_PHONE = 32
        const val DOWNLOAD_HEADER_RETURN_TRANSITION_DURATION = 500L

        const val DOWNLOAD_HEADER_LABEL_SMALL_SIZE = 13.0f

        const val DOWNLOAD_HEADER_ROUND_RADIUS = 25.0f
        const val DOWNLOAD_ADDED_EPISODE_DELAY_BEFORE_UPDATE_DURATION = 500L

    }
}

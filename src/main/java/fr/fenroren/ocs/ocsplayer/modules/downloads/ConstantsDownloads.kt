package fr.fenroren.ocs.ocsplayer.modules.downloads

/**
 * Holds fixed names and tuning values for the downloads module; every member is a read-only
 * companion value.
 */
internal class ConstantsDownloads {

    companion object {
        val LOG_TAG = "Player::Download"

        val SHARED_PREFS_NAME = "player.downloads"

        /**
         * The two file names differ, so download actions and tracked actions are stored apart.
         */
        val DOWNLOAD_ACTION_FILE = "actions"
        val DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions"

        // Interval (ms) between download notification updates
        val DOWNLOAD_NOTIFICATION_UPDATE_INTERVAL: Long = 2000L

        // Free space percentage under which the user gets a warning
        val DOWNLOAD_WARNING_SPACE_UNDER_PERCENT = 20f

        // Nb threads used for downloading
        val DOWNLOAD_NB_THREAD = 18

        // BITRATE_QUALITY values for each video quality
        val BITRATE_QUALITY_HIGH = 3000000L
        val BITRATE_QUALITY_MEDIUM = 2100000L
        /**
         * Ordered high to low: 3,000,000 > 2,100,000 > 1,000,000.
         */
        val BITRATE_QUALITY_LOW = 1000000L

        // H265 video resolution
        val H265_HEIGHT_HIGH = 1080
        /**
         * H265 has only two heights, 1080 and 720, with no medium one.
         */
        val H265_HEIGHT_LOW = 720
    }
}

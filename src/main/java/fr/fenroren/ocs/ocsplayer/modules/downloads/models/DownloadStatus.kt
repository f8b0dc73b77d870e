package fr.fenroren.ocs.ocsplayer.modules.downloads.models

/**
 * Enum class which represent the status of download content
 */
enum class DownloadStatus {
    /**
     * Declaration order fixes each ordinal, so inserting or reordering constants shifts the
     * ordinal of every later one.
     */
    NONE, // No status specified
    NOT_DOWNLOADED, // Content is not downloaded
    LICENSE_EXPIRED, // license associated to content is expired
    NO_LICENSE, // No license found associated to download
    QUEUED, // Download in pending state
    REMOVING, // Download is removing from local storage
    DOWNLOADING, // Download is processing
    FAILED, // Download failed
    COMPLETED, // Download is completed
    STOPPED, // Download is stopped
    NO_CONNECTIVITY, // Network connectivity lost during download
    NO_MOBILE_DATA_PERMISSION // No permission to download on mobile data
}

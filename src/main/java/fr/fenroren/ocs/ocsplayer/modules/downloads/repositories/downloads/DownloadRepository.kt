package fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads

import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel

/**
 * Data-source access for downloads keyed by contentId, plus session-wide flags.
 * updateDownloadState and getDownloadPosition expect the contentId to be present.
 * getOnGoingDownloads and getDownloadPosition work only on the list passed in. Ongoing means any
 * state other than completed or failed, so queued, stopped and downloading items all count. In
 * DownloadRepositoryImpl, positions are 1-based and 0 means not found. The blocked and mobile-data
 * flags live only in memory and return to false with a new instance. The paused flag and the
 * session start time go through SharedPrefsHelper.
 */
interface DownloadRepository {
    /**
     * Finds download from data source where its [DownloadModel.contentId] properties matches given [contentId]
     * @param contentId the contentId of the download to find
     * @return download
     */
    suspend fun findByContentId(contentId: String): DownloadModel?

    /**
     * Finds downloads from data source where their [DownloadModel.contentId] matches those in given [contentIdsList]
     * @param contentIdsList list of contentIds of downloads to find
     * @return list of downloads
     */
    suspend fun findByContentIdsList(contentIdsList: List<String>): List<DownloadModel>

    /**
     * Deletes download from data source where its [DownloadModel.contentId] properties matches given [contentId]
     * @param contentId download contentId to delete
     */
    suspend fun deleteByContentId(contentId: String)

    /**
     * Inserts download into data source
     * @param downloadModel download
     */
    suspend fun insert(downloadModel: DownloadModel)

    /**
     * Updates download state into data source
     * Pre: Given [contentId] exists in data source
     * @param contentId download contentId
     * @param state download new state
     */
    suspend fun updateDownloadState(contentId: String, state: Int)

    /**
     * Sets the paused downloads state into data source
     * @param isPaused paused downloads state
     */
    suspend fun setIsPaused(isPaused: Boolean)

    /**
     * Gets the paused downloads state from data source
     * @return paused downloads state
     */
    suspend fun getIsPaused(): Boolean

    /**
     * Sets the blocked downloads state into data source
     * @param isBlocked blocked downloads state
     */
    suspend fun setIsBlocked(isBlocked: Boolean)

    /**
     * Gets the blocked downloads state from data source
     * @return blocked downloads state
     */
    suspend fun getIsBlocked(): Boolean

    /**
     * Filters and sorts given list of downloads and returns all ongoing downloads.
     * Ongoing downloads are downloads that are not completed nor failed.
     * Pre: All downloads state can be known.
     * @param downloadsInSession list of downloads
     * @return list of ongoing downloads
     */
    fun getOnGoingDownloads(downloadsInSession: List<DownloadModel>): List<DownloadModel>

    /**
     * Gets download position in given [downloadsList].
     * Precondition: Given contentId exists in given downloadsList.
     * @param contentId download contentId
     * @param downloadsList list of downloads
     * @return download position
     */
    fun getDownloadPosition(
        contentId: String,
        downloadsList: List<DownloadModel>
    ): Int

    /**
     * Gets the download session start time from data source
     * @return download session start time
     */
    suspend fun getDownloadSessionStartTime(): Long

    /**
     * Sets the download session start time into data source
     * @param startTime download session start time
     */
    suspend fun setDownloadSessionStartTime(startTime: Long)

    /**
     * Resets the download session start time into data source
     */
    suspend fun resetDownloadSessionStartTime()

    /**
     * Initializes if we can use or not mobile data from data source
     * @param allowDownloadWithMobileData can use or not mobile data
     */
    fun initAllowDownloadWithMobileData(allowDownloadWithMobileData: Boolean)

    /**
     * Gets if we can use or not mobile data from data source
     * @return can use or not mobile data
     */
    fun getAllowDownloadWithMobileData(): Boolean
}

/*
 * Persists download records through the DAO, converting between database entities and
 * DownloadModel in both directions. The paused flag and the session start time are read and
 * written through SharedPrefsHelper. The blocked flag and the mobile-data permission live only in
 * fields of this instance and start as false. The ongoing-list and position helpers are pure list
 * operations that never touch storage.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.modules.downloads.converters.DownloadConverter
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.dao.DownloadDao
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.tools.SharedPrefsHelper

class DownloadRepositoryImpl(
    private val dao: DownloadDao,
    private val converter: DownloadConverter,
    private val sharedPrefsHelper: SharedPrefsHelper,
) : DownloadRepository {

    // true if all downloads must be blocked, false otherwise
    private var isBlocked = false

    // true if we can use mobile data, false otherwise
    private var allowDownloadWithMobileData: Boolean = false

    override suspend fun findByContentId(contentId: String): DownloadModel? {
        // Returns null without calling the converter when no record matches.
        return dao.findByContentId(contentId)?.let {
            converter.convertEntityToModel(it)
        }
    }

    override suspend fun findByContentIdsList(contentIdsList: List<String>): List<DownloadModel> {
        // Ids with no stored record are simply missing from the result, so it can be shorter than
        // the input.
        return dao.findByContentIdsList(contentIdsList)
            .map { converter.convertEntityToModel(it) }
    }

    override suspend fun deleteByContentId(contentId: String) {
        dao.deleteByContentId(contentId)
    }

    override suspend fun insert(downloadModel: DownloadModel) {
        dao.insert(converter.convertModelToEntity(downloadModel))
    }

    override suspend fun updateDownloadState(contentId: String, state: Int) {
        dao.updateDownloadState(contentId, state)
    }

    override suspend fun setIsPaused(isPaused: Boolean) {
        sharedPrefsHelper.setIsPaused(isPaused)
    }

    override suspend fun getIsPaused(): Boolean {
        return sharedPrefsHelper.getIsPaused()
    }

    override suspend fun setIsBlocked(isBlocked: Boolean) {
        this.isBlocked = isBlocked
    }

    override suspend fun getIsBlocked(): Boolean {
        return isBlocked
    }

    /**
     * Keeps every state except completed and failed, so queued, stopped and in-progress downloads
     * all count. It then sorts by ascending start date; the sort is stable, so entries with equal
     * dates keep their input order.
     */
    override fun getOnGoingDownloads(downloadsInSession: List<DownloadModel>): List<DownloadModel> {
        return downloadsInSession
            .filter { it.state != Download.STATE_COMPLETED && it.state != Download.STATE_FAILED }
            .sortedBy { it.startDate }
    }

    override fun getDownloadPosition(
        contentId: String,
        downloadsList: List<DownloadModel>
    ): Int {
        // Gives a 1-based position: for the list [A, B, C], B has index 1 and yields 2. An id that
        // is not in the list gives -1 + 1 = 0.
        return downloadsList.indexOfFirst { it.contentId == contentId } + 1
    }

    override suspend fun getDownloadSessionStartTime(): Long {
        return sharedPrefsHelper.downloadSessionStartTime
    }

    override suspend fun setDownloadSessionStartTime(startTime: Long) {
        sharedPrefsHelper.downloadSessionStartTime = startTime
    }

    override suspend fun resetDownloadSessionStartTime() {
        sharedPrefsHelper.resetDownloadSessionStartTime()
    }

    /**
     * The value is only kept in memory and is not persisted, so it must be set again on each new
     * instance; until then getAllowDownloadWithMobileData returns false.
     */
    override fun initAllowDownloadWithMobileData(allowDownloadWithMobileData: Boolean) {
        this.allowDownloadWithMobileData = allowDownloadWithMobileData
    }

    override fun getAllowDownloadWithMobileData(): Boolean {
        return allowDownloadWithMobileData
    }
}

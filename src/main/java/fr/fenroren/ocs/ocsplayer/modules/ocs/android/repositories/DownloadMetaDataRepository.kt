/*
 * Declares suspending storage operations for download metadata. Records are looked up or deleted
 * by a single content id or by series id, and inserts are done in batches.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadMetaDataModel

interface DownloadMetaDataRepository {
    suspend fun insert(downloadMetaDataModels: List<DownloadMetaDataModel>)
    suspend fun findByContentId(contentId: String): DownloadMetaDataModel?
    suspend fun findBySeriesId(seriesId: String): List<DownloadMetaDataModel>
    suspend fun deleteByContentId(contentId: String)
    suspend fun deleteBySeriesId(seriesId: String)
}

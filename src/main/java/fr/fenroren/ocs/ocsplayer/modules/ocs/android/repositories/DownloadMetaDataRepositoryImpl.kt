/*
 * Implements that storage over a DAO, using the converter to turn models into entities on the way
 * in and entities into models on the way out. The deletes pass ids straight to the DAO.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.converters.DownloadMetaDataConverter
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.db.dao.DownloadMetaDataDao
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadMetaDataModel

internal class DownloadMetaDataRepositoryImpl (
    private val dao: DownloadMetaDataDao,
    private val converter: DownloadMetaDataConverter
) : DownloadMetaDataRepository {
    /**
     * All models are converted before the single DAO call, so the whole list is handed over at
     * once; an empty list still reaches the DAO.
     */
    override suspend fun insert(downloadMetaDataModels: List<DownloadMetaDataModel>) {
        val downloadMetaDataEntities = downloadMetaDataModels.map {
            converter.convertModelToEntity(it)
        }
        dao.insert(downloadMetaDataEntities)
    }

    override suspend fun findByContentId(contentId: String): DownloadMetaDataModel? {
        val downloadMetaDataEntity = dao.findByContentId(contentId)
        // A missing row gives null without calling the converter.
        return if (downloadMetaDataEntity == null) null else converter.convertEntityToModel(downloadMetaDataEntity)
    }

    override suspend fun findBySeriesId(seriesId: String): List<DownloadMetaDataModel> {
        val downloadMetaDataEntities = dao.findBySeriesId(seriesId)
        return downloadMetaDataEntities.map {
            converter.convertEntityToModel(it)
        }
    }

    override suspend fun deleteByContentId(contentId: String) {
        dao.deleteByContentId(contentId)
    }

    override suspend fun deleteBySeriesId(seriesId: String) {
        dao.deleteBySeriesId(seriesId)
    }
}

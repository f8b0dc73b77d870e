package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories.DownloadMetaDataRepository

class CleanDownloadMetaDataUseCase(private val downloadRepository: DownloadRepository,
                                   private val downloadMetaDataRepository: DownloadMetaDataRepository
) {

    suspend fun execute(contentId: String) {
        // Nothing is deleted when the content has no metadata entry.
        val downloadMetaDataModel = downloadMetaDataRepository.findByContentId(contentId) ?: return
        // A null or empty seriesId removes only this content's entry. Otherwise the series entries
        // go when at most one episode is still found among downloads, and only this entry goes
        // when more are found.
        downloadMetaDataModel.seriesId?.takeIf { it.isNotEmpty() }?.let { seriesId ->
            val metaDataSeriesDownloadId = downloadMetaDataRepository.findBySeriesId(seriesId).map { it.contentId ?: "" }

            val foundEpisodes = downloadRepository.findByContentIdsList(metaDataSeriesDownloadId).size
            if (foundEpisodes <= 1) downloadMetaDataRepository.deleteBySeriesId(seriesId)
            else downloadMetaDataRepository.deleteByContentId(contentId)
        } ?: run { downloadMetaDataRepository.deleteByContentId(contentId) }
    }
}

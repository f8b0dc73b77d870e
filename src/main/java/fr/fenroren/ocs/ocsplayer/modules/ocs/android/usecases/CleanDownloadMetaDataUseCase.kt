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
        // go only when at most one episode is still found among downloads, and this entry is kept
        // too.
        downloadMetaDataModel.seriesId?.takeIf { it.isNotEmpty() }?.let { seriesId ->
            val metaDataSeriesDownloadId = downloadMetaDataRepository.findBySeriesId(seriesId).map { it.contentId ?: "" }

            val foundEpisodes = downloadRepository.findByContentIdsList(metaDataSeriesDownloadId).size
            if (foundEpisodes <= 1) downloadMetaDataRepository.deleteBySeriesId(seriesId)
        } ?: run { downloadMetaDataRepository.deleteByContentId(contentId) }
    }
}

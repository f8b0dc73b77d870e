/*
 * Counts tracked downloads whose stored metadata marks them as movies, looking up each download's
 * request id as the content id; downloads without a metadata entry are skipped.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories.DownloadMetaDataRepository

class CountMovieDownloadUseCase(private val downloadTracker: DownloadTracker, private val downloadMetaDataRepository: DownloadMetaDataRepository
) {
    suspend fun execute(): Int {
        var movieDownloadCount = 0
        downloadTracker.getDownloadsList().forEach {
            downloadMetaDataRepository.findByContentId(it.request.id)?.let { downloadMetaDataModel ->
                if (downloadMetaDataModel.contentCategory == ContentCategory.MOVIE) movieDownloadCount += 1
            }
        }
        // Returns zero for an empty download list or when no entry is a movie.
        return movieDownloadCount
    }
}

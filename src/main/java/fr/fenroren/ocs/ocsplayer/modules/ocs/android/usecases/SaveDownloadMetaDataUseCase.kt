/*
 * Saves a playlist's download metadata once; an empty list is ignored.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadMetaDataModel
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories.DownloadMetaDataRepository

class SaveDownloadMetaDataUseCase(
    private val downloadMetaDataRepository: DownloadMetaDataRepository,
) {
    suspend fun execute(offlinePlaylistMetaData: List<DownloadMetaDataModel>) {
        if (offlinePlaylistMetaData.isEmpty()) return

        // Only the first entry's content id is checked, and a null id is looked up as an empty
        // string; on a match nothing is inserted.
        if (downloadMetaDataRepository.findByContentId(offlinePlaylistMetaData[0].contentId.orEmpty()) == null) {
            downloadMetaDataRepository.insert(offlinePlaylistMetaData)
        }
    }
}

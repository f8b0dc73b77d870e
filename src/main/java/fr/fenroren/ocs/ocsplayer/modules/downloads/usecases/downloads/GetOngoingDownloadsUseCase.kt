/*
 * Builds the list of downloads still in progress for the current download session, plus how many
 * stored downloads belong to that session, by resolving native downloads started in the session
 * through the repository.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository

class GetOngoingDownloadsUseCase constructor(private val downloadRepository: DownloadRepository) {

  data class Result(val ongoingDownloadsList: List<DownloadModel>, val downloadsCountInSession: Int)

  suspend fun execute(nativeDownloadsList: List<Download>): Result {
    val currentSessionTime = downloadRepository.getDownloadSessionStartTime()
    /**
     * A download whose start time equals the session start still counts, and request ids serve as
     * content ids.
     */
    val contentIds = nativeDownloadsList.filter { it.startTimeMs >= currentSessionTime }.map { it.request.id }

    val downloadsMotherList = downloadRepository.findByContentIdsList(contentIds)
    /**
     * Counted before narrowing to ongoing downloads, so it can exceed the ongoing list's size.
     */
    val downloadsInSession = downloadsMotherList.size
    val onGoingDownloads = downloadRepository.getOnGoingDownloads(downloadsMotherList)

    return Result(onGoingDownloads, downloadsInSession)
  }
}

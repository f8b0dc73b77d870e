/*
 * Reads the downloads recorded in the ExoPlayer download index and returns them as a list sorted
 * by start time.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.exoplayer.ExoPlayerDownloadRepository
import java.io.IOException

class GetNativeDownloadsListUseCase(private val exoPlayerDownloadRepository: ExoPlayerDownloadRepository) {

    /**
     * The cursor is walked once and each Download is copied into the list. If an IOException
     * occurs, it is logged and whatever was collected is still sorted and returned. An unreadable
     * index therefore yields an empty or partial list instead of an exception.
     */
    fun execute(): List<Download> {
        val downloads = mutableListOf<Download>()
        try {
            // use closes the cursor even when reading throws.
            exoPlayerDownloadRepository.getDownloadManager().downloadIndex.getDownloads().use { cursor ->
                while (cursor.moveToNext()) {
                    val download = cursor.download
                    downloads.add(download)
                }
            }
        } catch (e: IOException) {
            Logger.e(ConstantsDownloads.LOG_TAG, "DownloadTrackerImpl :: getDownloadList", e)
        }

        // sort list by start TimeStamp Ascending
        return downloads.sortedBy { it.startTimeMs }
    }
}

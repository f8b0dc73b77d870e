/*
 * Decides whether a new download of an estimated size fits in the download directory's volume,
 * also counting bytes still expected from downloads that are not completed. Free space after the
 * download is the free space minus those pending bytes minus the new estimate. A result of zero or
 * less gives NO_SPACE_AVAILABLE, a percentage at or under the warning threshold gives
 * SPACE_ALMOST_FULL, and anything else gives SPACE_AVAILABLE. Both percentages are written onto
 * the returned enum constant.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.repositories.DownloadMetaDataRepository

class CheckDownloadSpaceUseCase(
    private val exoPlayerRepository: ExoPlayerRepository,
    private val downloadTracker: DownloadTracker,
    private val downloadMetaDataRepository: DownloadMetaDataRepository
) {

    /**
     * Each constant is one shared instance with mutable percentages, and every execute call
     * overwrites them, so read the values straight after execute returns.
     */
    enum class Status(var freePercentBeforeDownload: Float, var freePercentAfterDownload: Float) {
        NO_SPACE_AVAILABLE(0f, 0f),
        SPACE_ALMOST_FULL(0f, 0f),
        SPACE_AVAILABLE(0f, 0f)
    }

    suspend fun execute(estimatedBytesToDownload: Long): Status {
        exoPlayerRepository.getDownloadDirectory().directory.apply {
            // With a null directory, both free and total space are 0, so the before-download
            // percentage is 0.
            val freeSpace = this?.freeSpace ?: 0
            Logger.d(ConstantsDownloads.LOG_TAG, "GetDownloadsBytesUseCase :: freeSpace = $freeSpace")
            val totalSpace = this?.totalSpace ?: 0
            Logger.d(ConstantsDownloads.LOG_TAG, "GetDownloadsBytesUseCase :: totalSpace = $totalSpace")
            // Example: 20 GB free out of 100 GB total gives 20f; a total of 0 gives 0f instead of
            // dividing by zero.
            val freePercentBeforeDownload = if (totalSpace > 0) ((freeSpace * 1.0f) / (totalSpace * 1.0f)) * 100f else 0f
            Logger.d(ConstantsDownloads.LOG_TAG, "GetDownloadsBytesUseCase :: freePercentBeforeDownload = $freePercentBeforeDownload")

            // Check if there is enough space for the selected content, taking into account current downloads still in progress
            val bytesOfCurrentActiveDownloads = getCurrentBytesToDownload()
            // Example: 5,000 bytes free, 1,000 pending and 3,000 estimated leaves 2,000; with
            // 4,500 estimated the result would be -500, which falls into the first branch.
            val estimatedFreeSpaceAfterDownload = freeSpace - bytesOfCurrentActiveDownloads - estimatedBytesToDownload
            Logger.d(ConstantsDownloads.LOG_TAG, "GetDownloadsBytesUseCase :: estimatedFreeSpaceAfterDownload = $estimatedFreeSpaceAfterDownload")
            return when {
                estimatedFreeSpaceAfterDownload <= 0 -> Status.NO_SPACE_AVAILABLE.apply {
                    this.freePercentAfterDownload = 0f
                    this.freePercentBeforeDownload = freePercentBeforeDownload
                }
                else -> {
                    val freePercentAfterDownload = if (totalSpace > 0) ((estimatedFreeSpaceAfterDownload * 1.0f) / (totalSpace * 1.0f)) * 100f else 0f
                    Logger.d(ConstantsDownloads.LOG_TAG, "GetDownloadsBytesUseCase :: freePercentAfterDownload = $freePercentAfterDownload")
                    when {
                        // Example: with a total of 10,000 and 1,000 left after the download, the
                        // percentage is 10f and is compared with
                        // DOWNLOAD_WARNING_SPACE_UNDER_PERCENT; a value equal to the threshold
                        // counts as almost full.
                        freePercentAfterDownload <= ConstantsDownloads.DOWNLOAD_WARNING_SPACE_UNDER_PERCENT -> Status.SPACE_ALMOST_FULL.apply {
                            this.freePercentAfterDownload = freePercentAfterDownload
                            this.freePercentBeforeDownload = freePercentBeforeDownload
                        }
                        else -> Status.SPACE_AVAILABLE.apply {
                            this.freePercentAfterDownload = freePercentAfterDownload
                            this.freePercentBeforeDownload = freePercentBeforeDownload
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds up estimatedBytes from the stored metadata of each tracked download whose state is not
     * STATE_COMPLETED, looked up by its request id, so queued, stopped and failed downloads count
     * as well. A missing metadata entry adds 0. Each of these downloads counts at its full
     * estimate, not at the bytes it still lacks.
     */
    private suspend fun getCurrentBytesToDownload(): Long {
        var bytes: Long = 0
        for (item in downloadTracker.getDownloadsList()) {
            if (item.state != Download.STATE_COMPLETED) {
                bytes += downloadMetaDataRepository.findByContentId(item.request.id)?.estimatedBytes ?: 0
            }
        }
        return bytes
    }

}

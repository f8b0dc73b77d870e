/*
 * Pauses every download held by the player download service and then marks the repository as
 * paused. A failure to send the pause request is only logged, so the paused flag is set even when
 * the service call threw.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import android.content.Context
import com.google.android.exoplayer2.offline.DownloadService
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.services.PlayerDownloadService

class PauseAllDownloadsUseCase constructor(private val context: Context,
                                           private val downloadRepository: DownloadRepository) {

  suspend fun execute() {
    Logger.d(ConstantsDownloads.LOG_TAG, "PauseAllDownloadsUseCase :: pause all downloads")
    try {
      // The false argument sends the request without starting the service in the foreground.
      DownloadService.sendPauseDownloads(context, PlayerDownloadService::class.java, false)
    } catch (ex: Exception) {
      Logger.e(ConstantsDownloads.LOG_TAG, ex.message ?: "", ex)
    }
    downloadRepository.setIsPaused(true)
  }
}

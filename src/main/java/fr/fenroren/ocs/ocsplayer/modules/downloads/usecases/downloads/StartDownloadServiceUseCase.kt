/*
 * Starts the player download service, falling back to a foreground start when the plain start
 * throws.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import android.content.Context
import com.google.android.exoplayer2.offline.DownloadService
import fr.fenroren.ocs.ocsplayer.modules.downloads.services.PlayerDownloadService

class StartDownloadServiceUseCase constructor(private val context: Context) {

  fun execute() {
    try {
      DownloadService.start(context, PlayerDownloadService::class.java)
    } catch (e: Exception) {
      // Android can refuse background service starts, and this fallback's own exceptions are not
      // caught.
      DownloadService.startForeground(context, PlayerDownloadService::class.java)
    }
  }
}

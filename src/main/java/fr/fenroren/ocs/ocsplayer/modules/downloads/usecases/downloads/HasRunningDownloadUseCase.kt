/*
 * Reports whether any tracked download is not yet completed, so queued, stopped, failed or
 * removing downloads also count as running.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker

class HasRunningDownloadUseCase constructor(private val downloadTracker: DownloadTracker) {

  fun execute(): Boolean {
    return downloadTracker.getDownloadsList().filter { it.state != Download.STATE_COMPLETED }.any()
  }
}

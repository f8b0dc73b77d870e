/*
 * Reports whether the download tracker's list holds at least one download, in any state.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker

class HasAnyDownloadUseCase constructor(private val downloadTracker: DownloadTracker) {

  fun execute(): Boolean {
    return downloadTracker.getDownloadsList().isNotEmpty()
  }
}

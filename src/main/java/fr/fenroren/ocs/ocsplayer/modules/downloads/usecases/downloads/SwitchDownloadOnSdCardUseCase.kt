/*
 * Hands the choice of whether downloads may go to the SD card to the download tracker, unchanged.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker

class SwitchDownloadOnSdCardUseCase constructor(private val downloadTracker: DownloadTracker) {

  fun execute(allowDownloadOnSdCard: Boolean) {
    downloadTracker.switchOnSdCard(allowDownloadOnSdCard)
  }
}

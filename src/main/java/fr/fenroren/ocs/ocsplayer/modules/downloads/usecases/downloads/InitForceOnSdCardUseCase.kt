/*
 * Forwards the flag that forces storage onto the SD card to the ExoPlayer repository's
 * initialization, unchanged.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository

class InitForceOnSdCardUseCase constructor(private val exoPlayerRepository: ExoPlayerRepository) {

  fun execute(forceOnSdCard: Boolean) {
    exoPlayerRepository.initForceOnSdCard(forceOnSdCard)
  }
}

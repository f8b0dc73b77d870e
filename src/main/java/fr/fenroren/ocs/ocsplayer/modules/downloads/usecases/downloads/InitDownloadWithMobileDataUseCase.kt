/*
 * Passes whether downloads may use mobile data straight to the download repository's
 * initialization, with no checks of its own.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository

class InitDownloadWithMobileDataUseCase(private val downloadRepository: DownloadRepository) {

  fun execute(allowDownloadWithMobileData: Boolean) {
    downloadRepository.initAllowDownloadWithMobileData(allowDownloadWithMobileData)
  }
}

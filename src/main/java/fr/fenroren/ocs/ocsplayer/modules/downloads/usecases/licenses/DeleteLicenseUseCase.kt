/*
 * Removes the stored offline license for one content id by handing the id to the license
 * repository.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses

import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses.LicenseRepository

class DeleteLicenseUseCase(
    private val licenseRepository: LicenseRepository
) {
    suspend fun execute(contentId: String) {
        licenseRepository.deleteByContentId(contentId)
    }
}

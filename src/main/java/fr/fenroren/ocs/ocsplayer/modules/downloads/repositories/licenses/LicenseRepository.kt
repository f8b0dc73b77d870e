/*
 * Suspend-based storage contract for LicenseModel records keyed by content id: look up, delete and
 * insert.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses

import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel

interface LicenseRepository {

    suspend fun findByContentId(contentId: String) : LicenseModel?

    suspend fun deleteByContentId(contentId: String)

    suspend fun insert(licenseModel: LicenseModel)
}

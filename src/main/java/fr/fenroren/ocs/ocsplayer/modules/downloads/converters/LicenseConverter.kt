/*
 * Copies license records between the Room row in the licenses table and the in-memory model, with
 * matching field names in both directions.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.converters

import fr.fenroren.ocs.ocsplayer.modules.downloads.db.entities.LicenseEntity
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel

class LicenseConverter {

    /**
     * Null content or license URLs become empty strings, while the offline key id, insertion time
     * and remaining duration pass through as they are.
     */
    fun convertEntityToModel(licenseEntity: LicenseEntity) =
        LicenseModel(
            contentId = licenseEntity.contentId,
            contentUrl = licenseEntity.contentUrl ?: "",
            licenseUrl = licenseEntity.licenseUrl ?: "",
            offlineKeyId = licenseEntity.offlineKeyId,
            insertedTimeMillis = licenseEntity.insertedTimeMillis,
            remainingDurationSeconds = licenseEntity.remainingDurationSeconds
        )

    /**
     * URLs are stored exactly as the model holds them, so empty strings stay empty rather than
     * turning back into null.
     */
    fun convertModelToEntity(licenseModel: LicenseModel) =
        LicenseEntity(
            contentId = licenseModel.contentId,
            contentUrl = licenseModel.contentUrl,
            licenseUrl = licenseModel.licenseUrl,
            offlineKeyId = licenseModel.offlineKeyId,
            insertedTimeMillis = licenseModel.insertedTimeMillis,
            remainingDurationSeconds = licenseModel.remainingDurationSeconds
        )
}

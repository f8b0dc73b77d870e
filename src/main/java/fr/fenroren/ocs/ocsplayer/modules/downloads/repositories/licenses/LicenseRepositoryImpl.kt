/*
 * Bridges LicenseModel objects and the entities stored by LicenseDao. Reads convert entities to
 * models, inserts convert models to entities, and deletes pass the content id straight through.
 * Each method suspends on its DAO call.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses

import fr.fenroren.ocs.ocsplayer.modules.downloads.converters.LicenseConverter
import fr.fenroren.ocs.ocsplayer.modules.downloads.db.dao.LicenseDao
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel

class LicenseRepositoryImpl(
    private val dao: LicenseDao,
    private val converter: LicenseConverter
) : LicenseRepository {

    override suspend fun findByContentId(contentId: String): LicenseModel? {
        // A missing entity yields null without calling the converter.
        val model = dao.findByContentId(contentId)?.let { converter.convertEntityToModel(it) }
        return model
    }

    override suspend fun deleteByContentId(contentId: String) {
        return dao.deleteByContentId(contentId)
    }

    override suspend fun insert(licenseModel: LicenseModel) {
        return dao.insert(converter.convertModelToEntity(licenseModel))
    }
}

/*
 * Returns the CsaIconsHolder set on its public field, or a new one built whenever that field is
 * null.
 */
package fr.fenroren.ocs.screens.repositories

import fr.fenroren.ocs.screens.models.CsaIconsHolder

class CsaIconsRepositoryImpl(
) : CsaIconsRepository {

    var csaIconsHolder: CsaIconsHolder? = null

    override suspend fun getCsaIconsHolder(): CsaIconsHolder {
        return csaIconsHolder ?: CsaIconsHolder()
    }
}

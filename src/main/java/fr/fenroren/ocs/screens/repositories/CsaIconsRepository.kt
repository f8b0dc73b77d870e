/*
 * Defines a suspending lookup that yields a CsaIconsHolder to callers.
 */
package fr.fenroren.ocs.screens.repositories

import fr.fenroren.ocs.screens.models.CsaIconsHolder

interface CsaIconsRepository {

    suspend fun getCsaIconsHolder(): CsaIconsHolder
}

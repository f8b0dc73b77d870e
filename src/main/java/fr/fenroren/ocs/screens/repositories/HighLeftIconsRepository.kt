/*
 * Defines a suspending lookup that yields a HighLeftIconsHolder to callers.
 */
package fr.fenroren.ocs.screens.repositories

import fr.fenroren.ocs.screens.models.HighLeftIconsHolder

interface HighLeftIconsRepository {

    suspend fun getHighLeftIconsHolder(): HighLeftIconsHolder
}

/*
 * Defines a suspending lookup that yields a HighRightIconsHolder to callers.
 */
package fr.fenroren.ocs.screens.repositories

import fr.fenroren.ocs.screens.models.HighRightIconsHolder

interface HighRightIconsRepository {

    suspend fun getHighRightIconsHolder(): HighRightIconsHolder
}

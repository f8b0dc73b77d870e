/*
 * Declares the contract for a suspending lookup that yields the app's AvatarsHolder.
 */
package fr.fenroren.ocs.commons.app.repositories

import fr.fenroren.ocs.commons.app.models.AvatarsHolder

interface AvatarsRepository {
    suspend fun getAvatarsHolder(): AvatarsHolder
}

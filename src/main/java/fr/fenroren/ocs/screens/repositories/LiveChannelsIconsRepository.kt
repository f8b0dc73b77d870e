/*
 * Defines a suspending lookup that yields a LiveChannelsIconsHolder to callers.
 */
package fr.fenroren.ocs.screens.repositories

import fr.fenroren.ocs.screens.models.LiveChannelsIconsHolder

interface LiveChannelsIconsRepository {

    suspend fun getChannelsIconsHolder(): LiveChannelsIconsHolder
}

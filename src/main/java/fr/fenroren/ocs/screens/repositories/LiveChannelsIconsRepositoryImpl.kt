/*
 * Returns the LiveChannelsIconsHolder assigned to its public field; while that field is null, each
 * call builds a fresh one that is not stored, so separate calls get separate instances.
 */
package fr.fenroren.ocs.screens.repositories

import fr.fenroren.ocs.screens.models.LiveChannelsIconsHolder

class LiveChannelsIconsRepositoryImpl(
) : LiveChannelsIconsRepository {

    var liveChannelsIconsHolder: LiveChannelsIconsHolder? = null

    override suspend fun getChannelsIconsHolder(): LiveChannelsIconsHolder {
        return liveChannelsIconsHolder ?: LiveChannelsIconsHolder()
    }
}

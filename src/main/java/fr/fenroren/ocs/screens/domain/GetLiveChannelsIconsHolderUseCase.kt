/*
 * Delegates to the live channels repository for the channel icons holder.
 */
package fr.fenroren.ocs.screens.domain

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.models.LiveChannelsIconsHolder
import fr.fenroren.ocs.screens.repositories.LiveChannelsIconsRepository

class GetLiveChannelsIconsHolderUseCase(
    private val liveChannelsIconsRepository: LiveChannelsIconsRepository,
    private val logger: Logger,
) {
    /**
     * Calls getChannelsIconsHolder, and a null holder passes straight to the caller.
     */
    suspend fun execute(): LiveChannelsIconsHolder? {
        return liveChannelsIconsRepository.getChannelsIconsHolder()
    }
}

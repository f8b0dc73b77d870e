/*
 * Gives suspend callers the high-left icons holder by delegating to its repository.
 */
package fr.fenroren.ocs.screens.domain

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.repositories.HighLeftIconsRepository

/**
 * Passes the repository result straight through.
 */
class GetHighLeftIconsHolderUseCase(
    private val highLeftIconsRepository: HighLeftIconsRepository,
    private val logger: Logger,
) {
    /**
     * The return type is non-null, so callers need no null check, unlike the CSA and live-channel
     * use cases.
     */
    suspend fun execute(): HighLeftIconsHolder {
        return highLeftIconsRepository.getHighLeftIconsHolder()
    }
}

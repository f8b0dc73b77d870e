/*
 * Gives suspend callers the high-right icons holder by delegating to its repository.
 */
package fr.fenroren.ocs.screens.domain

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.models.HighRightIconsHolder
import fr.fenroren.ocs.screens.repositories.HighRightIconsRepository

/**
 * Passes the repository result straight through.
 */
class GetHighRightIconsHolderUseCase(
    private val highRightIconsRepository: HighRightIconsRepository,
    private val logger: Logger,
) {
    /**
     * The return type is non-null, so, like the high-left use case, callers need no null check.
     */
    suspend fun execute(): HighRightIconsHolder {
        return highRightIconsRepository.getHighRightIconsHolder()
    }
}

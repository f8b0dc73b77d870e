package fr.fenroren.ocs.screens.domain

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.models.HighRightIconsHolder
import fr.fenroren.ocs.screens.repositories.HighRightIconsRepository

/**
 * Passes the repository result straight through; a null result is returned to the caller
 * unchanged.
 */
class GetHighRightIconsHolderUseCase(
    private val highRightIconsRepository: HighRightIconsRepository,
    private val logger: Logger,
) {
    suspend fun execute(): HighRightIconsHolder? {
        return highRightIconsRepository.getHighRightIconsHolder()
    }
}

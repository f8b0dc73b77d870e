/*
 * Wraps the repository lookup of the CSA icons holder in a suspend call.
 */
package fr.fenroren.ocs.screens.domain

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.models.CsaIconsHolder
import fr.fenroren.ocs.screens.repositories.CsaIconsRepository

class GetCsaIconsHolderUseCase(
    private val csaIconsRepository: CsaIconsRepository,
    private val logger: Logger,
) {
    /**
     * A null from the repository reaches the caller unchanged.
     */
    suspend fun execute(): CsaIconsHolder? {
        return csaIconsRepository.getCsaIconsHolder()
    }
}

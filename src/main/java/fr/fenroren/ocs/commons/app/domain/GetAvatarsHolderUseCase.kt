/*
 * Suspending pass-through that returns the AvatarsHolder supplied by the repository, adding no
 * mapping, caching or error handling of its own.
 */
package fr.fenroren.ocs.commons.app.domain

import fr.fenroren.ocs.commons.app.models.AvatarsHolder
import fr.fenroren.ocs.commons.app.repositories.AvatarsRepository
import fr.fenroren.ocs.core.commons.Logger

class GetAvatarsHolderUseCase(
    private val avatarsRepository: AvatarsRepository,
    private val logger: Logger
) {
    suspend fun execute(): AvatarsHolder {
        return avatarsRepository.getAvatarsHolder()
    }
}

/*
 * Returns the support address unchanged from BaseUrlsRepository.getOcsSupportUrl, without joining
 * or checks.
 */
package fr.fenroren.ocs.core.domain.baseurl

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository

class GetOcsSupportUrlUseCase(
    private val baseUrlsRepository: BaseUrlsRepository,
    private val logger: Logger
) {

    /**
     * Any exception from the repository reaches the caller.
     */
    suspend fun execute(): String = baseUrlsRepository.getOcsSupportUrl()
}

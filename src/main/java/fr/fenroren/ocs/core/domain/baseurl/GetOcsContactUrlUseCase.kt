/*
 * Returns the contact address exactly as BaseUrlsRepository.getOcsContactUrl supplies it, with no
 * joining or checks.
 */
package fr.fenroren.ocs.core.domain.baseurl

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository

/**
 * UseCase to get the OCS contact url
 */
class GetOcsContactUrlUseCase(
    private val baseUrlsRepository: BaseUrlsRepository,
    private val logger: Logger
) {

    /**
     * Suspends as long as the repository call does and passes on its failures.
     */
    suspend fun execute(): String = baseUrlsRepository.getOcsContactUrl()
}

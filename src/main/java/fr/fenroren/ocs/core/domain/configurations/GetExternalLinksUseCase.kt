package fr.fenroren.ocs.core.domain.configurations

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.configuration.LinkHolder
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository

/**
 * Use case to get the external links (help, TV guide, account...), from the stored configuration
 */
class GetExternalLinksUseCase(
    private val configurationRepository: ConfigurationRepository,
    private val logger: Logger
) {

    suspend fun execute(): LinkHolder = configurationRepository.getLocaleExternalLinks()
}

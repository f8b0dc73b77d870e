package fr.fenroren.ocs.core.domain.configurations

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.configuration.HighRightIconHolder
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository

/**
 * Use case to get the icons shown in the top right corner of contents, from the stored configuration
 */
class GetHighRightIconsUseCase(
    private val configurationRepository: ConfigurationRepository,
    private val logger: Logger
) {

    suspend fun execute(): HighRightIconHolder = configurationRepository.getLocaleHighRightIcons()
}

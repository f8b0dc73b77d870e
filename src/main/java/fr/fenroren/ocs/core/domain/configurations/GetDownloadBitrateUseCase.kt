package fr.fenroren.ocs.core.domain.configurations

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.configuration.DownloadBitrateHolder
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository

/**
 * Use case to get the download qualities offered, from the stored configuration
 */
class GetDownloadBitrateUseCase(
    private val configurationRepository: ConfigurationRepository,
    private val logger: Logger
) {

    suspend fun execute(): DownloadBitrateHolder = configurationRepository.getLocaleDownloadBitrates()
}

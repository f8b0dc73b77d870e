/*
 * Hands the platform and app version straight to the provider repository, which fetches and stores
 * the providers and returns them in an Output.
 */
package fr.fenroren.ocs.core.domain.providers

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ProviderRepository

/**
 * UseCase that retrieve and store the providers linked with the [Platforms] code.
 */
class FetchProvidersUseCase(
    private val providerRepository: ProviderRepository,
    private val logger: Logger
) {

    /**
     * No mapping or error handling happens here; the repository's Output is returned as is.
     */
    suspend fun execute(platforms: Platforms, appVersion: String): Output<List<Provider>> {
        return providerRepository.fetchAndStoreProviders(platforms, appVersion)
    }
}

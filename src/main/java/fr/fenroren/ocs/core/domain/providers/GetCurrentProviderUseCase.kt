/*
 * Resolves the current provider in two steps: it reads the locally stored provider id, then looks
 * that provider up in the provider repository.
 */
package fr.fenroren.ocs.core.domain.providers

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ProviderRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository

/**
 * UseCase that returns the current locale provider.
 */
class GetCurrentProviderUseCase(
    private val providerRepository: ProviderRepository,
    private val userRepository: UserRepository,
    private val logger: Logger
) {

    suspend fun execute(): Output<Provider> {
        val currentProviderId = userRepository.getLocaleProviderId()
        // A null id becomes an empty string, so the lookup always runs and the repository decides
        // the outcome.
        return providerRepository.getLocaleProviderById(currentProviderId.orEmpty())
    }

}

package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetExternalLinksUseCase
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [GetExternalLinksUseCase].
 */
internal val GetExternalLinksUseCaseDefinition: Definition<GetExternalLinksUseCase> = {
    GetExternalLinksUseCase(
        get<ConfigurationRepository>(),
        get<Logger>(),
    )
}

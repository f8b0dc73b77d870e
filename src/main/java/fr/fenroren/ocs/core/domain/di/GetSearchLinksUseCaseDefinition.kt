/*
 * Builds a GetSearchLinksUseCase for Koin that reads from both the configuration repository and
 * the base-URLs repository, plus a logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetSearchLinksUseCase
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The three repositories and the logger are looked up by type each time the lambda runs. A missing
 * definition fails resolution of this use case.
 */
internal val GetSearchLinksUseCaseDefinition = { scope: Scope, _: DefinitionParameters ->
    GetSearchLinksUseCase(
            scope.get<ConfigurationRepository>(),
            scope.get<BaseUrlsRepository>(),
            scope.get<Logger>()
    )
}

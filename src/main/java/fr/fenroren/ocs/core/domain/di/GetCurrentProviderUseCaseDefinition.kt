/*
 * Builds the current-provider use case, which needs both the provider repository and the user
 * repository plus a Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.providers.GetCurrentProviderUseCase
import fr.fenroren.ocs.core.repositories.repo.ProviderRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * As a (Scope, DefinitionParameters) function object, this can be passed to Koin as a definition.
 */
internal object GetCurrentProviderUseCaseDefinition :
    (Scope, DefinitionParameters) -> GetCurrentProviderUseCase {

    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetCurrentProviderUseCase(
            scope.get<ProviderRepository>(),
            scope.get<UserRepository>(),
            scope.get<Logger>()
        )
}

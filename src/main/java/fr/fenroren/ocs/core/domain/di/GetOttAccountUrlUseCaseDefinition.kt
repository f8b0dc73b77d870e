/*
 * Builds the account URL use case, which has the widest set of dependencies among these
 * definitions: three repositories, the UrlHelper and the Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.UrlHelper
import fr.fenroren.ocs.core.domain.providers.GetOttAccountUrlUseCase
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.ProviderRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetOttAccountUrlUseCaseDefinition :
    (Scope, DefinitionParameters) -> GetOttAccountUrlUseCase {

    /**
     * The repositories are passed in the order user, configuration, provider; this positional
     * order must match the constructor's.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetOttAccountUrlUseCase(
            scope.get<UserRepository>(),
            scope.get<ConfigurationRepository>(),
            scope.get<ProviderRepository>(),
            scope.get<UrlHelper>(),
            scope.get<Logger>()
        )
}

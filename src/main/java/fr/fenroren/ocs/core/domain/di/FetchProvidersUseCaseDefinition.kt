/*
 * Gives Koin a factory that builds the provider-fetching use case from the provider repository and
 * the Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.providers.FetchProvidersUseCase
import fr.fenroren.ocs.core.repositories.repo.ProviderRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FetchProvidersUseCaseDefinition : (Scope, DefinitionParameters) -> FetchProvidersUseCase {

    /**
     * Both dependencies are looked up in the given scope each time Koin runs this definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        FetchProvidersUseCase(
            scope.get<ProviderRepository>(),
            scope.get<Logger>()
        )
}

/*
 * Builds a GetHighRightIconsUseCase for Koin from the configuration repository and a Logger, both
 * resolved from the scope on each call.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetHighRightIconsUseCase
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetHighRightIconsDefinition : Function2<Scope, DefinitionParameters, GetHighRightIconsUseCase> {
    /**
     * Arguments match the constructor by position: the repository comes first, then the Logger.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): GetHighRightIconsUseCase =
        GetHighRightIconsUseCase(
            scope.get<ConfigurationRepository>(),
            scope.get<Logger>()
        )
}

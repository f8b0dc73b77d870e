/*
 * Supplies Koin with a GetChildHomeUrlUseCase, whose only dependency is the configuration
 * repository resolved from the scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.configurations.GetChildHomeUrlUseCase
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [GetChildHomeUrlUseCase]
 */
internal object GetChildHomeUrlUseCaseDefinition : (Scope, DefinitionParameters) -> GetChildHomeUrlUseCase {
    override fun invoke(scope: Scope, it: DefinitionParameters): GetChildHomeUrlUseCase {
        // The repository is taken from the scope when the use case is created, not built here.
        return GetChildHomeUrlUseCase(
            scope.get<ConfigurationRepository>()
        )
    }
}

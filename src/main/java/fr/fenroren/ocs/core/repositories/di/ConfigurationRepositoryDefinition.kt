/*
 * Creates the ConfigurationRepository for Koin by pulling each of the nine
 * ConfigurationRepositoryImpl dependencies out of the supplied scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepositoryImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConfigurationRepositoryDefinition {
    /**
     * Every argument is looked up by its parameter type, so each of those nine types needs a
     * definition reachable from this scope.
     */
    operator fun invoke(scope: Scope, params: DefinitionParameters): ConfigurationRepository =
            ConfigurationRepositoryImpl(scope.get(), scope.get(), scope.get(), scope.get(),
                    scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
}

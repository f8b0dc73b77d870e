/*
 * Produces a ReplayRepository for Koin, constructing ReplayRepositoryImpl from four scope-resolved
 * dependencies.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.ReplayRepository
import fr.fenroren.ocs.core.repositories.repo.ReplayRepositoryImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReplayRepositoryDefinition {
    /**
     * The type for each of the four scope.get() calls is inferred from the constructor parameter
     * in the same position.
     */
    operator fun invoke(scope: Scope, params: DefinitionParameters): ReplayRepository =
            ReplayRepositoryImpl(scope.get(), scope.get(), scope.get(), scope.get())
}

/*
 * Supplies Koin with a LiveRepository, built as LiveRepositoryImpl from four dependencies taken
 * from the scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.LiveRepository
import fr.fenroren.ocs.core.repositories.repo.LiveRepositoryImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LiveRepositoryDefinition {
    /**
     * Returns the implementation typed as the LiveRepository interface.
     */
    operator fun invoke(scope: Scope, params: DefinitionParameters): LiveRepository =
            LiveRepositoryImpl(scope.get(), scope.get(), scope.get(), scope.get())
}

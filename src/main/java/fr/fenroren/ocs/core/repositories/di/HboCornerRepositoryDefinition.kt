/*
 * Supplies Koin with an HboCornerRepository, built as HboCornerRepositoryImpl from four
 * dependencies resolved in the given scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.HboCornerRepository
import fr.fenroren.ocs.core.repositories.repo.HboCornerRepositoryImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HboCornerRepositoryDefinition {
    /**
     * Each call to invoke constructs a new implementation instance.
     */
    operator fun invoke(scope: Scope, params: DefinitionParameters): HboCornerRepository =
            HboCornerRepositoryImpl(scope.get(), scope.get(), scope.get(), scope.get())
}

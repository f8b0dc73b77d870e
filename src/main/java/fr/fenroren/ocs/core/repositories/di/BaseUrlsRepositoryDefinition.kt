/*
 * Builds a BaseUrlsRepository for Koin by resolving both BaseUrlsRepositoryImpl constructor
 * arguments from the given scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepositoryImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BaseUrlsRepositoryDefinition {
    /**
     * Each scope.get() infers the type to look up from the matching constructor parameter.
     */
    operator fun invoke(scope: Scope, params: DefinitionParameters): BaseUrlsRepository =
            BaseUrlsRepositoryImpl(scope.get(), scope.get())
}

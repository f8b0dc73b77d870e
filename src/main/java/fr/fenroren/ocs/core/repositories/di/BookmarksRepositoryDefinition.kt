/*
 * Builds a BookmarksRepository for Koin, filling all seven BookmarksRepositoryImpl constructor
 * arguments from the scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepositoryImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BookmarksRepositoryDefinition {
    /**
     * The operator form lets the object be called like a definition lambda that takes a scope and
     * parameters.
     */
    operator fun invoke(scope: Scope, params: DefinitionParameters): BookmarksRepository =
            BookmarksRepositoryImpl(scope.get(), scope.get(), scope.get(), scope.get(),
                    scope.get(), scope.get(), scope.get())
}

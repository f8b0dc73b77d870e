/*
 * Supplies Koin with a function that builds a FetchBookmarksUseCase from a BookmarksRepository and
 * an OcsErrorFactory resolved in the calling scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.bookmarks.FetchBookmarksUseCase
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FetchBookmarksUseCaseDefinition : (Scope, DefinitionParameters) -> FetchBookmarksUseCase {
    /**
     * The parameters are not read, and each call looks up both dependencies by type in the scope.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) =
        FetchBookmarksUseCase(
            scope.get<BookmarksRepository>(),
            scope.get<OcsErrorFactory>()
        )
}

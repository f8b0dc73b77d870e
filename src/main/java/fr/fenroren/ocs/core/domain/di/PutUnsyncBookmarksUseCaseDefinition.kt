/*
 * Supplies Koin with a function that builds a PutUnsyncBookmarksUseCase from the scope's
 * BookmarksRepository and OcsErrorFactory.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.bookmarks.PutUnsyncBookmarksUseCase
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PutUnsyncBookmarksUseCaseDefinition : (Scope, DefinitionParameters) -> PutUnsyncBookmarksUseCase {
    /**
     * Koin invokes this when the use case is requested, and the parameters are not read. A missing
     * repository or error factory definition makes the scope lookup fail.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) =
        PutUnsyncBookmarksUseCase(
            scope.get<BookmarksRepository>(),
            scope.get<OcsErrorFactory>()
        )
}

/*
 * Gives Koin a function that wraps the scope's BookmarksRepository in a
 * GetFavouriteBookmarkUseCase.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.bookmarks.GetFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetFavouriteBookmarkUseCaseDefinition : (Scope, DefinitionParameters) -> GetFavouriteBookmarkUseCase {
    /**
     * Koin calls this with its resolving scope, and the lookup fails there if no
     * BookmarksRepository is registered. The parameters go unused.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetFavouriteBookmarkUseCase(
            scope.get<BookmarksRepository>()
        )
}

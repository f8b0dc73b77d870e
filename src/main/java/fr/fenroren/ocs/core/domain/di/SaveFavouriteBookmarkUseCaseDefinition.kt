/*
 * Gives Koin a function that builds a SaveFavouriteBookmarkUseCase, wiring in the
 * BookmarksRepository and OcsErrorFactory resolved from the requesting scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.bookmarks.SaveFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.errors.OcsErrorFactory
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SaveFavouriteBookmarkUseCaseDefinition : (Scope, DefinitionParameters) -> SaveFavouriteBookmarkUseCase {
    /**
     * Because this object implements the function type, it can be passed as a Koin definition
     * lambda. The parameters are ignored.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SaveFavouriteBookmarkUseCase(
            scope.get<BookmarksRepository>(),
            scope.get<OcsErrorFactory>()
        )
}

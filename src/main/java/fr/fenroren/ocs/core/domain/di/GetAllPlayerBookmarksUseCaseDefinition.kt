/*
 * Gives Koin a function that builds a GetAllPlayerBookmarksUseCase around the BookmarksRepository
 * found in the calling scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.bookmarks.GetAllPlayerBookmarksUseCase
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetAllPlayerBookmarksUseCaseDefinition : (Scope, DefinitionParameters) -> GetAllPlayerBookmarksUseCase {
    /**
     * The definition parameters are ignored, so only the scope lookup feeds the constructor.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetAllPlayerBookmarksUseCase(
            scope.get<BookmarksRepository>()
        )
}

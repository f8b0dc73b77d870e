/*
 * Lets Koin build a GetPlayerBookmarkUseCase by handing it the BookmarksRepository resolved from
 * the current scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetPlayerBookmarkUseCaseDefinition : (Scope, DefinitionParameters) -> GetPlayerBookmarkUseCase {
    /**
     * Passed parameters are not used, so every instance is built the same way, from scope contents
     * alone.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetPlayerBookmarkUseCase(
            scope.get<BookmarksRepository>()
        )
}

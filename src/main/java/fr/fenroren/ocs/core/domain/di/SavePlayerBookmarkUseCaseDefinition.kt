/*
 * Supplies Koin with a SavePlayerBookmarkUseCase backed by the bookmarks repository from the
 * requesting scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.bookmarks.SavePlayerBookmarkUseCase
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [SavePlayerBookmarkUseCase]
 */
internal object SavePlayerBookmarkUseCaseDefinition : (Scope, DefinitionParameters) -> SavePlayerBookmarkUseCase {
    override fun invoke(scope: Scope, it: DefinitionParameters): SavePlayerBookmarkUseCase {
        // Koin raises an error here if no BookmarksRepository definition is visible from this
        // scope.
        return SavePlayerBookmarkUseCase(
            scope.get<BookmarksRepository>()
        )
    }
}

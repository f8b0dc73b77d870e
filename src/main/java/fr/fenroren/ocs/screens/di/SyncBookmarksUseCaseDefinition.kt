/*
 * Koin definition that builds SyncBookmarksUseCase from three use cases resolved by type from the
 * scope: auth status, pushing unsynced bookmarks and fetching bookmarks. The lookups must all
 * succeed before the use case is constructed.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.bookmarks.FetchBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.PutUnsyncBookmarksUseCase
import fr.fenroren.ocs.screens.domain.SyncBookmarksUseCase

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SyncBookmarksUseCaseDefinition : Function2<Scope, DefinitionParameters, SyncBookmarksUseCase> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): SyncBookmarksUseCase {
        val getAuthStatusUseCase: GetAuthStatusUseCase = scope.get()
        val putUnsyncBookmarksUseCase: PutUnsyncBookmarksUseCase = scope.get()
        val fetchBookmarksUseCase: FetchBookmarksUseCase = scope.get()
        // The constructor takes the auth check first, then the push, then the fetch, and the
        // arguments follow that order.
        return SyncBookmarksUseCase(getAuthStatusUseCase, putUnsyncBookmarksUseCase, fetchBookmarksUseCase)
    }
}

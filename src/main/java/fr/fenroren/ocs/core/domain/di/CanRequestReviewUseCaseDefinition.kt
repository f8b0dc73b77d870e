/*
 * Builds a CanRequestReviewUseCase for Koin by resolving its six collaborators from the scope by
 * type, including the Platforms model and the shared-preferences helper.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetAllPlayerBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.review.CanRequestReviewUseCase
import fr.fenroren.ocs.core.models.Platforms
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Injection-time parameters are ignored. Each scope.get runs when this lambda runs and throws if
 * its type has no definition in reach of the scope.
 */
internal val CanRequestReviewUseCaseDefinition = { scope: Scope, _: DefinitionParameters ->
    CanRequestReviewUseCase(
            scope.get<GetPlayerBookmarkUseCase>(),
            scope.get<GetAllPlayerBookmarksUseCase>(),
            scope.get<GetAuthStatusUseCase>(),
            scope.get<GetSelectedProfileUseCase>(),
            scope.get<SharedPrefsHelper>(),
            scope.get<Platforms>()
    )
}

/*
 * Creates a MagazineViewModel for Koin by looking up its eleven dependencies in the given scope
 * and passing them straight to the constructor. The object doubles as a definition function, so
 * registering it needs no extra lambda. Each call yields a fresh view model, while the
 * ContentPageParameterSingleton it receives is whatever instance the scope returns, the same
 * lookup the series and unitary providers make.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForMagazineUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FindNextMagazineEpisodeToPlayUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.screens.ui.magazines.MagazineViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MagazineViewModelProvider :
    (Scope, DefinitionParameters) -> MagazineViewModel {
    /**
     * Order matches the constructor's parameters; a missing definition for any type makes Koin's
     * get throw before the view model exists.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = MagazineViewModel(
        scope.get<AppDispatchers>(),
        scope.get<Platforms>(),
        scope.get<Logger>(),
        scope.get<ContentPageParameterSingleton>(),
        scope.get<FetchContentDestinationUseCase>(),
        scope.get<CreatePlaylistForMagazineUseCase>(),
        scope.get<GetPlayerBookmarkUseCase>(),
        scope.get<GetFavouriteBookmarkUseCase>(),
        scope.get<FindNextMagazineEpisodeToPlayUseCase>(),
        scope.get<TrackingManagerUtils>(),
        scope.get<AirshipManager>(),
    )
}

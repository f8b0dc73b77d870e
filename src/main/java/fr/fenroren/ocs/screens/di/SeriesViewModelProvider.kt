/*
 * Produces a SeriesViewModel for Koin by resolving eleven dependencies from the supplied scope and
 * feeding them positionally to the constructor. It mirrors the magazine provider, swapping in the
 * series playlist and next-episode use cases, so both screens receive whatever
 * ContentPageParameterSingleton and bookmark use cases the scope resolves. No instance is kept
 * between calls.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForSeriesUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FindNextSeriesEpisodeToPlayUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.screens.ui.series.SeriesViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SeriesViewModelProvider :
    (Scope, DefinitionParameters) -> SeriesViewModel {
    /**
     * Keep this sequence aligned with the constructor; Koin's get throws for any type without a
     * reachable definition, stopping construction.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SeriesViewModel(
        scope.get<AppDispatchers>(),
        scope.get<Platforms>(),
        scope.get<Logger>(),
        scope.get<ContentPageParameterSingleton>(),
        scope.get<FetchContentDestinationUseCase>(),
        scope.get<CreatePlaylistForSeriesUseCase>(),
        scope.get<GetPlayerBookmarkUseCase>(),
        scope.get<GetFavouriteBookmarkUseCase>(),
        scope.get<FindNextSeriesEpisodeToPlayUseCase>(),
        scope.get<TrackingManagerUtils>(),
        scope.get<AirshipManager>(),
    )
}

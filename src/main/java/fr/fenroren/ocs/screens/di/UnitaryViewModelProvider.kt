/*
 * Creates a UnitaryViewModel for Koin from eleven dependencies taken from the scope, the object
 * itself serving as the definition function. Compared with the series and magazine providers, it
 * adds a player-content converter and has no next-episode use case. Every invocation returns a new
 * view model built from whatever instances the scope resolves.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForUnitaryUseCase
import fr.fenroren.ocs.core.domain.player.converters.UnitaryOcsPlayerContentConverter
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.screens.ui.unitary.UnitaryViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UnitaryViewModelProvider :
    (Scope, DefinitionParameters) -> UnitaryViewModel {
    /**
     * Here FetchContentDestinationUseCase precedes ContentPageParameterSingleton, the reverse of
     * the series and magazine providers, so order must follow this constructor; any unresolved
     * type makes Koin's get throw.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = UnitaryViewModel(
        scope.get<AppDispatchers>(),
        scope.get<Platforms>(),
        scope.get<Logger>(),
        scope.get<FetchContentDestinationUseCase>(),
        scope.get<ContentPageParameterSingleton>(),
        scope.get<CreatePlaylistForUnitaryUseCase>(),
        scope.get<UnitaryOcsPlayerContentConverter>(),
        scope.get<GetPlayerBookmarkUseCase>(),
        scope.get<GetFavouriteBookmarkUseCase>(),
        scope.get<TrackingManagerUtils>(),
        scope.get<AirshipManager>(),
    )
}

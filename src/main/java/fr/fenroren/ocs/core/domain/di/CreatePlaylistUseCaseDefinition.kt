/*
 * Assembles the top-level CreatePlaylistUseCase from Koin using a live page fetcher, the content
 * page repository and five playlist use cases, one each for live, unitary, trailer, series and
 * magazine content. Each of those five has its own definition object in this package, and those
 * objects in turn request the content converters. Every dependency is resolved from the scope
 * passed in, so this object creates none of them itself.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.CreatePlaylistForLiveUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForMagazineUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForSeriesUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForTrailerUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForUnitaryUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchLivePageUseCase
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [CreatePlaylistUseCase]
 */
internal object CreatePlaylistUseCaseDefinition : (Scope, DefinitionParameters) -> CreatePlaylistUseCase {
    override fun invoke(scope: Scope, it: DefinitionParameters): CreatePlaylistUseCase {
        // The arguments are positional, so their order must follow the constructor's parameter
        // order.
        return CreatePlaylistUseCase(
            scope.get<FetchLivePageUseCase>(),
            scope.get<ContentPageRepository>(),
            scope.get<CreatePlaylistForLiveUseCase>(),
            scope.get<CreatePlaylistForUnitaryUseCase>(),
            scope.get<CreatePlaylistForTrailerUseCase>(),
            scope.get<CreatePlaylistForSeriesUseCase>(),
            scope.get<CreatePlaylistForMagazineUseCase>()
        )
    }
}

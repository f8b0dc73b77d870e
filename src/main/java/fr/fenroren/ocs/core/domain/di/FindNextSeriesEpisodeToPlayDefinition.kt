package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.screens.contents.FindNextSeriesEpisodeToPlayUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [FindNextSeriesEpisodeToPlayUseCase]
 * from the dependencies resolved in the scope
 */
internal val FindNextSeriesEpisodeToPlayDefinition:
            Scope.(DefinitionParameters) -> FindNextSeriesEpisodeToPlayUseCase =
    { _ -> FindNextSeriesEpisodeToPlayUseCase(
        logger = get(),
    ) }

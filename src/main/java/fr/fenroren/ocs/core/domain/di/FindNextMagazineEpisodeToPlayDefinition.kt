package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.screens.contents.FindNextMagazineEpisodeToPlayUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [FindNextMagazineEpisodeToPlayUseCase]
 * from the dependencies resolved in the scope
 */
internal val FindNextMagazineEpisodeToPlayDefinition:
            Scope.(DefinitionParameters) -> FindNextMagazineEpisodeToPlayUseCase =
    { _ -> FindNextMagazineEpisodeToPlayUseCase(
        logger = get(),
    ) }

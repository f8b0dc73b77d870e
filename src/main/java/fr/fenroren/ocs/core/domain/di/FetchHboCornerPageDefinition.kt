package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.screens.contents.FetchHboCornerPageUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [FetchHboCornerPageUseCase]
 * from the dependencies resolved in the scope
 */
internal val FetchHboCornerPageDefinition: Scope.(DefinitionParameters) -> FetchHboCornerPageUseCase =
    { _ ->
        FetchHboCornerPageUseCase(
            hboCornerRepository = get(),
            logger = get(),
        )
    }

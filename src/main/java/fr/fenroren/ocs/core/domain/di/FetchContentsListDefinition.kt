package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.screens.contents.FetchContentsListUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [FetchContentsListUseCase]
 * from the dependencies resolved in the scope
 */
internal val FetchContentsListDefinition: Scope.(DefinitionParameters) -> FetchContentsListUseCase =
    { _ ->
        FetchContentsListUseCase(
            contentsListRepository = get(),
            logger = get(),
        )
    }

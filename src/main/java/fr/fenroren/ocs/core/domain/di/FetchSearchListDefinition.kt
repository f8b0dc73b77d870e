package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.screens.contents.FetchSearchListUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [FetchSearchListUseCase]
 * from the dependencies resolved in the scope
 */
internal val FetchSearchListDefinition: Scope.(DefinitionParameters) -> FetchSearchListUseCase =
    { _ -> FetchSearchListUseCase(
        searchListRepository = get(),
        logger = get(),
    )
    }

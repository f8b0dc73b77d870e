package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.screens.contents.FetchMyOcsPageUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [FetchMyOcsPageUseCase]
 * from the dependencies resolved in the scope
 */
internal val FetchMyOcsPageDefinition:
            Scope.(DefinitionParameters) -> FetchMyOcsPageUseCase =
    { _ ->
        FetchMyOcsPageUseCase(
            userRepository = get(),
            getAuthStatusUseCase = get(),
            myOcsRepository = get(),
            logger = get(),
        )
    }

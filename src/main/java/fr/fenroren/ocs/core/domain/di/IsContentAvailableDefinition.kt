package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.screens.contents.IsContentAvailableUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building an [IsContentAvailableUseCase]
 * from the dependencies resolved in the scope
 */
internal val IsContentAvailableDefinition: Scope.(DefinitionParameters) -> IsContentAvailableUseCase =
    { _ -> IsContentAvailableUseCase(
        contentPageRepository = get(),
    )
    }

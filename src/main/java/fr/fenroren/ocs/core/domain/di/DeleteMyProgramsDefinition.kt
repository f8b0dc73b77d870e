package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.screens.contents.DeleteMyProgramsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [DeleteMyProgramsUseCase]
 * from the dependencies resolved in the scope
 */
internal val DeleteMyProgramsDefinition: Scope.(DefinitionParameters) -> DeleteMyProgramsUseCase =
    { _ ->
        DeleteMyProgramsUseCase(
            userRepository = get(),
            userCustomContentsRepository = get(),
            logger = get(),
            ocsErrorFactory = get(),
        )
    }

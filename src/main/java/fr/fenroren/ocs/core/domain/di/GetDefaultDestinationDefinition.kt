package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [GetDefaultDestinationUseCase]
 * from the dependencies resolved in the scope
 */
internal val GetDefaultDestinationDefinition: Scope.(DefinitionParameters) -> GetDefaultDestinationUseCase =
    { _ ->
        GetDefaultDestinationUseCase(
            get<GetAuthStatusUseCase>(),
            get<GetSelectedProfileUseCase>(),
        )
    }

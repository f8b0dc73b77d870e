/*
 * Gives Koin a factory that builds the explicit auth result store from the user repository and the
 * Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.explicit.StoreAuthResultUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StoreAuthResultUseCaseDefinition :
    (Scope, DefinitionParameters) -> StoreAuthResultUseCase {

    /**
     * Each invocation creates a new store use case wired to the scope's user repository.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        StoreAuthResultUseCase(
            scope.get<UserRepository>(),
            scope.get<Logger>()
        )
}

/*
 * Builds a StoreImplicitAuthResultUseCase for Koin from a Logger and the user repository, the same
 * pair GetImplicitBearerTokenDefinition resolves.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.implicit.StoreImplicitAuthResultUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StoreImplicitAuthResultDefinition : Function2<Scope, DefinitionParameters, StoreImplicitAuthResultUseCase> {
    /**
     * The Logger is passed first and the repository second, matching the constructor's positional
     * order.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): StoreImplicitAuthResultUseCase =
        StoreImplicitAuthResultUseCase(
            scope.get<Logger>(),
            scope.get<UserRepository>(),
        )
}

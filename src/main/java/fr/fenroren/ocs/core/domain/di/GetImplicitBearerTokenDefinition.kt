/*
 * Builds a GetImplicitBearerTokenUseCase for Koin from a Logger and the user repository.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.implicit.GetImplicitBearerTokenUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetImplicitBearerTokenDefinition : Function2<Scope, DefinitionParameters, GetImplicitBearerTokenUseCase> {
    /**
     * Unlike most definitions here, the Logger comes first, and because arguments are positional,
     * this order must match the constructor.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): GetImplicitBearerTokenUseCase =
        GetImplicitBearerTokenUseCase(
            scope.get<Logger>(),
            scope.get<UserRepository>(),
        )
}

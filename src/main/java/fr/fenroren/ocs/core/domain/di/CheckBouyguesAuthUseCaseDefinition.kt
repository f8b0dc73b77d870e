/*
 * Builds the implicit auth check use case from four collaborators resolved from the Koin scope:
 * the user repository, the implicit result store, the bearer token getter and the Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.implicit.CheckBouyguesAuthUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.GetImplicitBearerTokenUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.StoreImplicitAuthResultUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CheckBouyguesAuthUseCaseDefinition :
    (Scope, DefinitionParameters) -> CheckBouyguesAuthUseCase {

    /**
     * The arguments are positional, so the order of the get calls must match the constructor's
     * parameter order.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        CheckBouyguesAuthUseCase(
            scope.get<UserRepository>(),
            scope.get<StoreImplicitAuthResultUseCase>(),
            scope.get<GetImplicitBearerTokenUseCase>(),
            scope.get<Logger>()
        )
}

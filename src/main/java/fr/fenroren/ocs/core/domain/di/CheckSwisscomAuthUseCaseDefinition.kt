/*
 * Builds the second implicit auth check use case, using the same four scope-resolved collaborators
 * as the other implicit check.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.implicit.CheckSwisscomAuthUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.GetImplicitBearerTokenUseCase
import fr.fenroren.ocs.core.domain.auth.implicit.StoreImplicitAuthResultUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CheckSwisscomAuthUseCaseDefinition :
    (Scope, DefinitionParameters) -> CheckSwisscomAuthUseCase {

    /**
     * Koin resolves each argument by type, but the constructor takes them by position, so this
     * order must track the constructor's parameter order.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        CheckSwisscomAuthUseCase(
            scope.get<UserRepository>(),
            scope.get<StoreImplicitAuthResultUseCase>(),
            scope.get<GetImplicitBearerTokenUseCase>(),
            scope.get<Logger>()
        )
}

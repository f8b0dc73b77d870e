/*
 * Builds the use case that sets the force-SD-quality flag from the user repository and the Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.profiles.SetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SetLocaleForceSdQualityUseCaseDefinition :
    (Scope, DefinitionParameters) -> SetLocaleForceSdQualityUseCase {

    /**
     * Both arguments are resolved by type from the scope and passed positionally in the
     * constructor's order.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SetLocaleForceSdQualityUseCase(
            scope.get<UserRepository>(),
            scope.get<Logger>()
        )
}

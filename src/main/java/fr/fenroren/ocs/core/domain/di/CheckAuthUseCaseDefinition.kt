/*
 * Supplies Koin with a factory for the explicit auth check use case, whose only dependency is the
 * Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.explicit.CheckAuthUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CheckAuthUseCaseDefinition : (Scope, DefinitionParameters) -> CheckAuthUseCase {

    /**
     * Each call builds a new instance and resolves the Logger from the scope passed in.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        CheckAuthUseCase(
            scope.get<Logger>()
        )

}

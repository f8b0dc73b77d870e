/*
 * Gives Koin a factory for the use case that interprets explicit auth errors, whose only
 * dependency is the Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.explicit.InterpretAuthErrorUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InterpretAuthErrorUseCaseDefinition :
    (Scope, DefinitionParameters) -> InterpretAuthErrorUseCase {

    /**
     * The scope supplies the Logger each time Koin calls this definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        InterpretAuthErrorUseCase(
            scope.get<Logger>()
        )
}

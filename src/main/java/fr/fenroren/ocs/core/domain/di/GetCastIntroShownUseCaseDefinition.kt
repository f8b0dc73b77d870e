/*
 * Gives Koin a factory for the use case that reads whether the cast intro was shown, backed only
 * by the user repository.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.GetCastIntroShownUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetCastIntroShownUseCaseDefinition : (Scope, DefinitionParameters) -> GetCastIntroShownUseCase {

    /**
     * Unlike most definitions here, this one passes no Logger.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetCastIntroShownUseCase(
            scope.get<UserRepository>()
        )
}

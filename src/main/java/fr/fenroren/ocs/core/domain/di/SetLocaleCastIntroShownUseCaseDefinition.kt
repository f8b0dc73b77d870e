/*
 * Gives Koin a factory for the use case that records the cast intro as shown, backed only by the
 * user repository.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.SetLocaleCastIntroShownUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SetLocaleCastIntroShownUseCaseDefinition :
    (Scope, DefinitionParameters) -> SetLocaleCastIntroShownUseCase {

    /**
     * This is the write counterpart of the cast intro reader, and both take the same user
     * repository from the scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        SetLocaleCastIntroShownUseCase(
            scope.get<UserRepository>()
        )
}

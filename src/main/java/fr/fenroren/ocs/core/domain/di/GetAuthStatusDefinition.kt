/*
 * Builds a GetAuthStatusUseCase for Koin from the user repository and a Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * RedirectToLoginOrProfileDefinition and FetchUserCustomContentsDefinition both request this use
 * case type from the scope.
 */
internal object GetAuthStatusDefinition : Function2<Scope, DefinitionParameters, GetAuthStatusUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): GetAuthStatusUseCase =
        GetAuthStatusUseCase(
            scope.get<UserRepository>(),
            scope.get<Logger>(),
        )
}

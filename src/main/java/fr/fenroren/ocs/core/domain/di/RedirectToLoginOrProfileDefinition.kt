/*
 * Builds a RedirectToLoginOrProfileUseCase for Koin from two other use cases, GetAuthStatusUseCase
 * and GetSelectedProfileUseCase, plus a Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.screens.RedirectToLoginOrProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RedirectToLoginOrProfileDefinition : Function2<Scope, DefinitionParameters, RedirectToLoginOrProfileUseCase> {
    /**
     * Both use cases are resolved from the scope rather than built here, so whatever they depend
     * on must also be resolvable in that scope.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): RedirectToLoginOrProfileUseCase =
        RedirectToLoginOrProfileUseCase(
            scope.get<GetAuthStatusUseCase>(),
            scope.get<GetSelectedProfileUseCase>(),
            scope.get<Logger>(),
        )
}

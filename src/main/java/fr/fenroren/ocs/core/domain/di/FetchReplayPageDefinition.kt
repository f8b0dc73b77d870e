/*
 * Builds a FetchReplayPageUseCase for Koin from the replay repository and a Logger, both looked up
 * in the scope passed to invoke.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.screens.contents.FetchReplayPageUseCase
import fr.fenroren.ocs.core.repositories.repo.ReplayRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FetchReplayPageDefinition : Function2<Scope, DefinitionParameters, FetchReplayPageUseCase> {
    /**
     * Lookup happens on each call, so a missing ReplayRepository or Logger fails here rather than
     * when the module is declared.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): FetchReplayPageUseCase =
        FetchReplayPageUseCase(
            scope.get<ReplayRepository>(),
            scope.get<Logger>(),
        )
}

/*
 * Builds a FetchLivePageUseCase for Koin by pairing the live repository with GetLivePageUrlUseCase
 * and a Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.baseurl.GetLivePageUrlUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchLivePageUseCase
import fr.fenroren.ocs.core.repositories.repo.LiveRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FetchLivePageDefinition : Function2<Scope, DefinitionParameters, FetchLivePageUseCase> {
    /**
     * Each call constructs a new instance, and the three scope.get calls run in the listed order
     * before the constructor is entered.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): FetchLivePageUseCase =
        FetchLivePageUseCase(
            scope.get<LiveRepository>(),
            scope.get<GetLivePageUrlUseCase>(),
            scope.get<Logger>(),
        )
}

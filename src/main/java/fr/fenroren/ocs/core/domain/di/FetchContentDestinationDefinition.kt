/*
 * Builds a FetchContentDestinationUseCase for Koin from the content page repository, a Logger and
 * GetDefaultDestinationUseCase, which Koin must also be able to resolve.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.GetDefaultDestinationUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FetchContentDestinationDefinition : Function2<Scope, DefinitionParameters, FetchContentDestinationUseCase> {
    /**
     * Arguments go by position, so their order must follow the constructor, and a scope.get for a
     * type with no definition makes Koin throw.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): FetchContentDestinationUseCase =
        FetchContentDestinationUseCase(
            scope.get<ContentPageRepository>(),
            scope.get<GetDefaultDestinationUseCase>(),
            scope.get<Logger>(),
        )
}

/*
 * Builds a GetApiUrlFromUriUseCase for Koin from the base-URLs repository and a DeeplinkHelper, so
 * a DeeplinkHelper binding must also be resolvable in the scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.DeeplinkHelper
import fr.fenroren.ocs.core.domain.deeplinks.GetApiUrlFromUriUseCase
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetApiUrlFromUriUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetApiUrlFromUriUseCase> {
    /**
     * The parameters argument is never read, and both dependencies are looked up by class in
     * constructor order.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): GetApiUrlFromUriUseCase =
        GetApiUrlFromUriUseCase(
            scope.get(BaseUrlsRepository::class),
            scope.get(DeeplinkHelper::class),
        )
}

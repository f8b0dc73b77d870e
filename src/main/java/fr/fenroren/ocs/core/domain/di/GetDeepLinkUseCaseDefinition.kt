/*
 * Supplies a GetDeepLinkUseCase to Koin, handing it the deep-link repository and the logger from
 * the requesting scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.GetDeepLinkUseCase
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetDeepLinkUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetDeepLinkUseCase> {
    /**
     * This takes the same two inputs as the delete use case's definition, and the parameters are
     * not read.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetDeepLinkUseCase =
        GetDeepLinkUseCase(
            scope.get(DeepLinkRepository::class),
            scope.get(Logger::class),
        )
}

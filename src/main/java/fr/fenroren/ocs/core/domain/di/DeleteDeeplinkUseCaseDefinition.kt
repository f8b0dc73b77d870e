/*
 * Supplies a DeleteDeeplinkUseCase to Koin, wiring it to the deep-link repository and the logger
 * found in the requesting scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.deeplinks.DeleteDeeplinkUseCase
import fr.fenroren.ocs.core.repositories.repo.DeepLinkRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeleteDeeplinkUseCaseDefinition :
    Function2<Scope, DefinitionParameters, DeleteDeeplinkUseCase> {
    /**
     * Parameters are unused, and the repository comes first to match the constructor's argument
     * order.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DeleteDeeplinkUseCase =
        DeleteDeeplinkUseCase(
            scope.get(DeepLinkRepository::class),
            scope.get(Logger::class),
        )
}

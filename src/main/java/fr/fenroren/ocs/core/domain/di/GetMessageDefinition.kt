/*
 * Builds a GetMessageUseCase for Koin from the messages repository and a Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.repositories.repo.MessagesRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetMessageDefinition : Function2<Scope, DefinitionParameters, GetMessageUseCase> {
    /**
     * Both dependencies are fetched from the given scope each time invoke runs, and a new use case
     * is returned.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): GetMessageUseCase =
        GetMessageUseCase(
            scope.get<MessagesRepository>(),
            scope.get<Logger>(),
        )
}

/*
 * Gives Koin a factory that builds the footer-links use case from the configuration repository and
 * the Logger.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetFooterLinksUseCase
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetFooterLinksUseCaseDefinition : (Scope, DefinitionParameters) -> GetFooterLinksUseCase {

    /**
     * A new use case is constructed on each invocation, with both dependencies resolved from the
     * supplied scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        GetFooterLinksUseCase(
            scope.get<ConfigurationRepository>(),
            scope.get<Logger>()
        )
}

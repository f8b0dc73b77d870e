package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.configurations.GetLegalLinksUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [GetLegalLinksUseCase]
 * from the dependencies resolved in the scope
 */
internal val GetLegalLinksDefinition: Scope.(DefinitionParameters) -> GetLegalLinksUseCase =
    { _ ->
    GetLegalLinksUseCase(
        configurationRepository = get(),
        logger = get(),
    )
}

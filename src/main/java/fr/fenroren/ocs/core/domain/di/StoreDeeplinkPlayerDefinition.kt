package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.StoreDeeplinkPlayerUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [StoreDeeplinkPlayerUseCase]
 * from the dependencies resolved in the scope
 */
internal val StoreDeeplinkPlayerDefinition:
            Scope.(DefinitionParameters) -> StoreDeeplinkPlayerUseCase =
    { _ -> StoreDeeplinkPlayerUseCase(
        deepLinkRepository = get(),
        deeplinkHelper = get(),
        logger = get(),
    )
    }

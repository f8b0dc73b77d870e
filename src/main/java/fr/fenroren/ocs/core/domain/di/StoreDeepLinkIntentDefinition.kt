package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.StoreDeepLinkIntentUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition building a [StoreDeepLinkIntentUseCase]
 * from the dependencies resolved in the scope
 */
internal val StoreDeepLinkIntentDefinition: Scope.(DefinitionParameters) -> StoreDeepLinkIntentUseCase =
    { _ ->
        StoreDeepLinkIntentUseCase(
            deepLinkRepository = get(),
            logger = get(),
        )
    }

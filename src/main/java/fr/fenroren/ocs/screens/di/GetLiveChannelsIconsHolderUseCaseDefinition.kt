/*
 * Koin definition that builds GetLiveChannelsIconsHolderUseCase from a LiveChannelsIconsRepository
 * and a Logger resolved by type from the scope. Koin throws if either type has no registration.
 */
package fr.fenroren.ocs.screens.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.screens.domain.GetLiveChannelsIconsHolderUseCase
import fr.fenroren.ocs.screens.repositories.LiveChannelsIconsRepository

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetLiveChannelsIconsHolderUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetLiveChannelsIconsHolderUseCase> {
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): GetLiveChannelsIconsHolderUseCase {
        val repository: LiveChannelsIconsRepository = scope.get()
        val logger: Logger = scope.get()
        // The repository comes first and the logger second, the same order the other icon-holder
        // definitions here use.
        return GetLiveChannelsIconsHolderUseCase(repository, logger)
    }
}

/*
 * Supplies Koin with a CreatePlaylistForLiveUseCase, built around the live content converter taken
 * from the requesting scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.CreatePlaylistForLiveUseCase
import fr.fenroren.ocs.core.domain.player.converters.LiveOcsPlayerContentConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [CreatePlaylistForLiveUseCase]
 */
internal object CreatePlaylistForLiveUseCaseDefinition : (Scope, DefinitionParameters) -> CreatePlaylistForLiveUseCase {
    override fun invoke(scope: Scope, it: DefinitionParameters): CreatePlaylistForLiveUseCase {
        // The converter is resolved on every call, so its lifetime follows however
        // LiveOcsPlayerContentConverter is registered.
        return CreatePlaylistForLiveUseCase(
            scope.get<LiveOcsPlayerContentConverter>()
        )
    }
}

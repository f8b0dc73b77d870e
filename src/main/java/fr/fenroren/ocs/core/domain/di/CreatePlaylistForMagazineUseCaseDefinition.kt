/*
 * Supplies Koin with a CreatePlaylistForMagazineUseCase that wraps the serialized content
 * converter, the same converter type the series playlist definition asks for.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.CreatePlaylistForMagazineUseCase
import fr.fenroren.ocs.core.domain.player.converters.SerializedOcsPlayerContentConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [CreatePlaylistForMagazineUseCase]
 */
internal object CreatePlaylistForMagazineUseCaseDefinition : (Scope, DefinitionParameters) -> CreatePlaylistForMagazineUseCase {
    override fun invoke(scope: Scope, it: DefinitionParameters): CreatePlaylistForMagazineUseCase {
        // Koin raises an error here if no SerializedOcsPlayerContentConverter definition is
        // reachable from this scope.
        return CreatePlaylistForMagazineUseCase(
            scope.get<SerializedOcsPlayerContentConverter>()
        )
    }
}

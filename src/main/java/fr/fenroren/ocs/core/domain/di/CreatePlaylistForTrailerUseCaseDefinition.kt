/*
 * Supplies Koin with a CreatePlaylistForTrailerUseCase whose only dependency is the trailer
 * content converter.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.CreatePlaylistForTrailerUseCase
import fr.fenroren.ocs.core.domain.player.converters.TrailerOcsPlayerContentConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [CreatePlaylistForTrailerUseCase]
 */
internal object CreatePlaylistForTrailerUseCaseDefinition : (Scope, DefinitionParameters) -> CreatePlaylistForTrailerUseCase {
    /**
     * Koin passes in the requesting scope, which lets the converter be looked up there instead of
     * being constructed here.
     */
    override fun invoke(scope: Scope, it: DefinitionParameters): CreatePlaylistForTrailerUseCase {
        return CreatePlaylistForTrailerUseCase(
            scope.get<TrailerOcsPlayerContentConverter>()
        )
    }
}

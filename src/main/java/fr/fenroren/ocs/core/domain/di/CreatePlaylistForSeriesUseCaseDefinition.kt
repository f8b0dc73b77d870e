/*
 * Supplies Koin with a CreatePlaylistForSeriesUseCase built on the serialized content converter,
 * which the magazine playlist uses as well.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.CreatePlaylistForSeriesUseCase
import fr.fenroren.ocs.core.domain.player.converters.SerializedOcsPlayerContentConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [CreatePlaylistForSeriesUseCase]
 */
internal object CreatePlaylistForSeriesUseCaseDefinition : (Scope, DefinitionParameters) -> CreatePlaylistForSeriesUseCase {
    override fun invoke(scope: Scope, it: DefinitionParameters): CreatePlaylistForSeriesUseCase {
        // Whether the series and magazine use cases share one converter instance depends on how
        // that converter is registered.
        return CreatePlaylistForSeriesUseCase(
            scope.get<SerializedOcsPlayerContentConverter>()
        )
    }
}

/*
 * Supplies Koin with a CreatePlaylistForUnitaryUseCase, wired to the unitary content converter
 * from the scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.CreatePlaylistForUnitaryUseCase
import fr.fenroren.ocs.core.domain.player.converters.UnitaryOcsPlayerContentConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [CreatePlaylistForUnitaryUseCase]
 */
internal object CreatePlaylistForUnitaryUseCaseDefinition : (Scope, DefinitionParameters) -> CreatePlaylistForUnitaryUseCase {
    override fun invoke(scope: Scope, it: DefinitionParameters): CreatePlaylistForUnitaryUseCase {
        // Changing the converter binding in a Koin module changes what this use case receives
        // without touching this object.
        return CreatePlaylistForUnitaryUseCase(
            scope.get<UnitaryOcsPlayerContentConverter>()
        )
    }
}

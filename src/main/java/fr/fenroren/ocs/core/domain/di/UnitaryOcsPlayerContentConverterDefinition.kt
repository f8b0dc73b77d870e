/*
 * Creates a new UnitaryOcsPlayerContentConverter on each invocation, the converter that
 * CreatePlaylistForUnitaryUseCaseDefinition requests; building it needs nothing from the scope.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.converters.UnitaryOcsPlayerContentConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [UnitaryOcsPlayerContentConverter]
 */
internal object UnitaryOcsPlayerContentConverterDefinition : (Scope, DefinitionParameters) -> UnitaryOcsPlayerContentConverter {
    override fun invoke(scope: Scope, it: DefinitionParameters): UnitaryOcsPlayerContentConverter {
        return UnitaryOcsPlayerContentConverter()
    }
}

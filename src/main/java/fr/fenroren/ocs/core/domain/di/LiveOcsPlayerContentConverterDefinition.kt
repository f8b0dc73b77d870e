/*
 * Supplies Koin with a new LiveOcsPlayerContentConverter each time it is invoked; the converter
 * takes no dependencies, so the scope is never consulted.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.converters.LiveOcsPlayerContentConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [LiveOcsPlayerContentConverter]
 */
internal object LiveOcsPlayerContentConverterDefinition : (Scope, DefinitionParameters) -> LiveOcsPlayerContentConverter {
    override fun invoke(scope: Scope, it: DefinitionParameters): LiveOcsPlayerContentConverter {
        return LiveOcsPlayerContentConverter()
    }
}

/*
 * Creates a new TrailerOcsPlayerContentConverter on each invocation for the trailer playlist use
 * case; building it needs nothing from the scope or the parameters.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.converters.TrailerOcsPlayerContentConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [TrailerOcsPlayerContentConverter]
 */
internal object TrailerOcsPlayerContentConverterDefinition : (Scope, DefinitionParameters) -> TrailerOcsPlayerContentConverter {
    override fun invoke(scope: Scope, it: DefinitionParameters): TrailerOcsPlayerContentConverter {
        return TrailerOcsPlayerContentConverter()
    }
}

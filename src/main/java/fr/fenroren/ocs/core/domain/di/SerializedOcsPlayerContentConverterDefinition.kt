/*
 * Creates a new SerializedOcsPlayerContentConverter each time Koin invokes it; the series and
 * magazine playlist definitions both request this type.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.converters.SerializedOcsPlayerContentConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [SerializedOcsPlayerContentConverter]
 */
internal object SerializedOcsPlayerContentConverterDefinition : (Scope, DefinitionParameters) -> SerializedOcsPlayerContentConverter {
    override fun invoke(scope: Scope, it: DefinitionParameters): SerializedOcsPlayerContentConverter {
        // The constructor takes no arguments, so nothing is resolved from the scope.
        return SerializedOcsPlayerContentConverter()
    }
}

/*
 * Gives Koin a definition function that builds an AvailabilityConverter. It needs nothing from the
 * scope and ignores the definition parameters.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.AvailabilityConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AvailabilityConverterDefinition : (Scope, DefinitionParameters) -> AvailabilityConverter {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters) = AvailabilityConverter()
}

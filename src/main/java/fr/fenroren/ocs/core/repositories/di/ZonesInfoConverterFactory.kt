/*
 * Koin definition for ZonesInfoConverter, whose single dependency, the Logger, is resolved from
 * the scope each time a new converter is constructed.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.ZonesInfoConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ZonesInfoConverterFactory : (Scope, DefinitionParameters) -> ZonesInfoConverter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ZonesInfoConverter =
        ZonesInfoConverter(scope.get<Logger>())
}

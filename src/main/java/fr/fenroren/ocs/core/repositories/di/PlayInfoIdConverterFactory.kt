/*
 * Koin definition for PlayInfoIdConverter; its only dependency is the Logger, fetched from the
 * scope each time the definition is invoked to build a new converter.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.repositories.converters.contents.PlayInfoIdConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlayInfoIdConverterFactory : (Scope, DefinitionParameters) -> PlayInfoIdConverter {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlayInfoIdConverter =
        PlayInfoIdConverter(scope.get<Logger>())
}

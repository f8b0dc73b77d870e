/*
 * Koin definition that builds a ConfigurationConverter, resolving each of its five constructor
 * arguments from the scope by the type of the parameter it fills.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.configuration.ConfigurationConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConfigurationConverterDefinition : Function2<Scope, DefinitionParameters, ConfigurationConverter> {
    /**
     * Parameters passed at injection time are ignored.
     */
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): ConfigurationConverter =
        ConfigurationConverter(
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
            _scope.get(),
        )
}

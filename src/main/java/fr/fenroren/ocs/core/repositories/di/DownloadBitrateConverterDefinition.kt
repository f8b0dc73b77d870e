/*
 * Koin definition that builds a DownloadBitrateConverter from a single dependency looked up in the
 * scope by its constructor parameter type; definition parameters are ignored.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.configuration.DownloadBitrateConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DownloadBitrateConverterDefinition : Function2<Scope, DefinitionParameters, DownloadBitrateConverter> {
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): DownloadBitrateConverter =
        DownloadBitrateConverter(
            _scope.get(),
        )
}

/*
 * Koin definition that builds a LinkConverter, resolving its two constructor arguments from the
 * scope by the type each parameter declares.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.configuration.LinkConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LinkConverterDefinition : Function2<Scope, DefinitionParameters, LinkConverter> {
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): LinkConverter =
        LinkConverter(
            _scope.get(),
            _scope.get(),
        )
}

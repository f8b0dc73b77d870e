/*
 * Koin definition that builds a ProviderConverter, obtaining its one constructor argument from the
 * scope by parameter type.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.ProviderConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProviderConverterDefinition : Function2<Scope, DefinitionParameters, ProviderConverter> {
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): ProviderConverter =
        ProviderConverter(
            _scope.get(),
        )
}

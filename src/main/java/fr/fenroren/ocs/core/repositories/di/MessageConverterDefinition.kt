/*
 * Koin definition that builds a MessageConverter from one scope-resolved dependency, inferred from
 * the constructor parameter type.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.MessageConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MessageConverterDefinition : Function2<Scope, DefinitionParameters, MessageConverter> {
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): MessageConverter =
        MessageConverter(
            _scope.get()
        )
}

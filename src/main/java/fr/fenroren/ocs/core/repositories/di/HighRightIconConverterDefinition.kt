/*
 * Koin definition that builds a HighRightIconConverter from one dependency fetched from the scope
 * by the constructor parameter's type; definition parameters go unused.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.configuration.HighRightIconConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HighRightIconConverterDefinition : Function2<Scope, DefinitionParameters, HighRightIconConverter> {
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): HighRightIconConverter =
        HighRightIconConverter(
            _scope.get(),
        )
}

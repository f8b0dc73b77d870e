/*
 * Koin definition that builds a ProfileConverter from one dependency resolved out of the scope by
 * parameter type.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.profiles.ProfileConverter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfileConverterDefinition : Function2<Scope, DefinitionParameters, ProfileConverter> {
    override fun invoke(_scope: Scope, _parameters: DefinitionParameters): ProfileConverter =
        ProfileConverter(
            _scope.get(),
        )
}

/*
 * Koin definition that creates a SortOrFilterItemConverter from two dependencies taken from the
 * calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.contentsList.SortOrFilterItemConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SortOrFilterItemConverterDefinition : (Scope, DefinitionParameters) -> SortOrFilterItemConverter {
    /**
     * Both arguments are resolved by the types of the constructor parameters they fill, and the
     * definition parameters are not read.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SortOrFilterItemConverter =
        SortOrFilterItemConverter(
            scope.get(),
            scope.get()
        )
}

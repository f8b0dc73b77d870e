/*
 * Koin definition that builds a ContentsListConverter from three dependencies looked up in the
 * calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.contents.contentsList.ContentsListConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContentsListConverterDefinition : (Scope, DefinitionParameters) -> ContentsListConverter {
    /**
     * Each scope.get() infers its type from the constructor parameter it fills, and the definition
     * parameters go unused.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ContentsListConverter =
        ContentsListConverter(
            scope.get(),
            scope.get(),
            scope.get()
        )
}

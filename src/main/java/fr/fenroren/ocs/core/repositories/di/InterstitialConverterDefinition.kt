/*
 * Koin definition that creates an InterstitialConverter, taking all three of its constructor
 * dependencies from the scope it is invoked with.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.converters.InterstitialConverter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InterstitialConverterDefinition : (Scope, DefinitionParameters) -> InterstitialConverter {
    /**
     * If a needed type has no definition in the scope, resolution fails here, when this is
     * invoked.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): InterstitialConverter =
        InterstitialConverter(
            scope.get(),
            scope.get(),
            scope.get()
        )
}

/*
 * Creates a CreateMyOcsRetryBundleUseCase with no dependencies, shaped as a Koin definition
 * function that takes a Scope and parameters.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.CreateMyOcsRetryBundleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateMyOcsRetryBundleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, CreateMyOcsRetryBundleUseCase> {
    /**
     * The scope and parameters go unused, and every call builds a new instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CreateMyOcsRetryBundleUseCase =
        CreateMyOcsRetryBundleUseCase()
}

/*
 * Creates a CreateContentsListRetryBundleUseCase with no dependencies, shaped as a Koin definition
 * function that takes a Scope and parameters.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.CreateContentsListRetryBundleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateContentsListRetryBundleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, CreateContentsListRetryBundleUseCase> {
    /**
     * The scope and parameters are ignored, and every call constructs a new instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CreateContentsListRetryBundleUseCase =
        CreateContentsListRetryBundleUseCase()
}

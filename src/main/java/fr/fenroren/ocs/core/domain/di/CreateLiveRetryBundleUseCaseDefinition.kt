/*
 * Creates a CreateLiveRetryBundleUseCase with no dependencies, shaped as a Koin definition
 * function that takes a Scope and parameters.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.CreateLiveRetryBundleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateLiveRetryBundleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, CreateLiveRetryBundleUseCase> {
    /**
     * Neither argument is read, and each call returns a new instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CreateLiveRetryBundleUseCase =
        CreateLiveRetryBundleUseCase()
}

/*
 * Creates a CreateScheduleTvRetryBundleUseCase with no dependencies, shaped as a Koin definition
 * function that takes a Scope and parameters.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.CreateScheduleTvRetryBundleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateScheduleTvRetryBundleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, CreateScheduleTvRetryBundleUseCase> {
    /**
     * The scope and parameters are ignored, and every call returns a new instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CreateScheduleTvRetryBundleUseCase =
        CreateScheduleTvRetryBundleUseCase()
}

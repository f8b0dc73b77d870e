/*
 * Creates a CreateReplayRetryBundleUseCase with no dependencies, shaped as a Koin definition
 * function that takes a Scope and parameters.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.CreateReplayRetryBundleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateReplayRetryBundleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, CreateReplayRetryBundleUseCase> {
    /**
     * Neither argument is read, and each call constructs a new instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CreateReplayRetryBundleUseCase =
        CreateReplayRetryBundleUseCase()
}

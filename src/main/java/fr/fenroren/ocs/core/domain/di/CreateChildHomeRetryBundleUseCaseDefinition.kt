/*
 * Creates a CreateChildHomeRetryBundleUseCase with no dependencies, in the
 * function-of-Scope-and-parameters shape that Koin uses for definitions.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.deeplinks.CreateChildHomeRetryBundleUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateChildHomeRetryBundleUseCaseDefinition :
    Function2<Scope, DefinitionParameters, CreateChildHomeRetryBundleUseCase> {
    /**
     * Neither argument is used, and each call builds a new instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CreateChildHomeRetryBundleUseCase =
        CreateChildHomeRetryBundleUseCase()
}

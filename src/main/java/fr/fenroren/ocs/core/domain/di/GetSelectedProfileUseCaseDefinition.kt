/*
 * Builds a GetSelectedProfileUseCase, pulling all three constructor dependencies from the Koin
 * scope by the type each parameter declares.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val GetSelectedProfileUseCaseDefinition: Scope.(DefinitionParameters) -> GetSelectedProfileUseCase = {
    GetSelectedProfileUseCase(get(), get(), get())
}

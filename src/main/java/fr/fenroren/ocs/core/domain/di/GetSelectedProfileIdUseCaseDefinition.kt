/*
 * Builds a GetSelectedProfileIdUseCase, resolving its two constructor arguments from the Koin
 * scope and ignoring any definition parameters passed in.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val GetSelectedProfileIdUseCaseDefinition:
    Scope.(DefinitionParameters) -> GetSelectedProfileIdUseCase = {
    GetSelectedProfileIdUseCase(get(), get())
}

/*
 * Builds a PutProfileUseCase, and the Koin scope must hold a definition for each of its six
 * constructor parameter types, or resolution fails here.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.PutProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val PutProfileUseCaseDefinition: Scope.(DefinitionParameters) -> PutProfileUseCase = {
    PutProfileUseCase(get(), get(), get(), get(), get(), get())
}

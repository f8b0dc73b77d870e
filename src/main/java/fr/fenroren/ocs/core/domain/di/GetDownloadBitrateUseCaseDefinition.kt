/*
 * Constructs a GetDownloadBitrateUseCase, resolving both constructor arguments from the Koin scope
 * by the type inferred for each get() call.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.configurations.GetDownloadBitrateUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val GetDownloadBitrateUseCaseDefinition:
    Scope.(DefinitionParameters) -> GetDownloadBitrateUseCase = {
    GetDownloadBitrateUseCase(get(), get())
}

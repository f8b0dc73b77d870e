/*
 * Builds a SelectProfileByExternalIdUseCase by resolving its four constructor arguments from the
 * Koin scope by type, so each of those types must be registered there.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.SelectProfileByExternalIdUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val SelectProfileByExternalIdUseCaseDefinition: Scope.(DefinitionParameters) -> SelectProfileByExternalIdUseCase = {
    SelectProfileByExternalIdUseCase(get(), get(), get(), get())
}

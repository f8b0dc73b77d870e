/*
 * Koin definition that binds ProfileSettingsRepository to ProfileSettingsRepositoryImpl, which it
 * constructs from six dependencies resolved in the calling scope.
 */
package fr.fenroren.ocs.core.repositories.di

import fr.fenroren.ocs.core.repositories.repo.ProfileSettingsRepository
import fr.fenroren.ocs.core.repositories.repo.ProfileSettingsRepositoryImpl

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Because the return type is the interface, consumers request ProfileSettingsRepository while this
 * object picks the implementation.
 */
internal object ProfileSettingsRepositoryDefinition : (Scope, DefinitionParameters) -> ProfileSettingsRepository {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProfileSettingsRepository =
        ProfileSettingsRepositoryImpl(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}

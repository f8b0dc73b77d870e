package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadBitrateUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [SetLocaleDownloadBitrateUseCase].
 */
internal val SetLocaleDownloadBitrateUseCaseDefinition: Definition<SetLocaleDownloadBitrateUseCase> = {
    SetLocaleDownloadBitrateUseCase(
        get<UserRepository>(),
        get<Logger>(),
    )
}

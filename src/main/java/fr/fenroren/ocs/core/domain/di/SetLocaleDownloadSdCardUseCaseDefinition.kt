package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadSdCardUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [SetLocaleDownloadSdCardUseCase].
 */
internal val SetLocaleDownloadSdCardUseCaseDefinition: Definition<SetLocaleDownloadSdCardUseCase> = {
    SetLocaleDownloadSdCardUseCase(
        get<UserRepository>(),
    )
}

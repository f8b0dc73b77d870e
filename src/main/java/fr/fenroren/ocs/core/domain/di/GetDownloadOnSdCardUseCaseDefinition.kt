package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.profiles.GetDownloadOnSdCardUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [GetDownloadOnSdCardUseCase].
 */
internal val GetDownloadOnSdCardUseCaseDefinition: Definition<GetDownloadOnSdCardUseCase> = {
    GetDownloadOnSdCardUseCase(
        get<UserRepository>(),
        get<Logger>(),
    )
}

package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.GetDownloadMobileDataUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [GetDownloadMobileDataUseCase].
 */
internal val GetDownloadMobileDataUseCaseDefinition: Definition<GetDownloadMobileDataUseCase> = {
    GetDownloadMobileDataUseCase(
        get<UserRepository>(),
    )
}

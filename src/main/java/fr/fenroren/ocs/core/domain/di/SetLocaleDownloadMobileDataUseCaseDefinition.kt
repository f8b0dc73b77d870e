package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadMobileDataUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [SetLocaleDownloadMobileDataUseCase].
 */
internal val SetLocaleDownloadMobileDataUseCaseDefinition: Definition<SetLocaleDownloadMobileDataUseCase> = {
    SetLocaleDownloadMobileDataUseCase(
        get<UserRepository>(),
    )
}

package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.profiles.GetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [GetLocaleForceSdQualityUseCase].
 */
internal val GetLocaleForceSdQualityUseCaseDefinition: Definition<GetLocaleForceSdQualityUseCase> = {
    GetLocaleForceSdQualityUseCase(
        get<UserRepository>(),
        get<Logger>(),
    )
}

package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.profiles.SelectProfileUseCase
import fr.fenroren.ocs.core.repositories.repo.BookmarksRepository
import fr.fenroren.ocs.core.repositories.repo.ProfileSettingsRepository
import fr.fenroren.ocs.core.repositories.repo.ProfilesRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [SelectProfileUseCase].
 */
internal val SelectProfileUseCaseDefinition: Definition<SelectProfileUseCase> = {
    SelectProfileUseCase(
        get<ProfilesRepository>(),
        get<ProfileSettingsRepository>(),
        get<UserRepository>(),
        get<BookmarksRepository>(),
        get<Logger>(),
    )
}

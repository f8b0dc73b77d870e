package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.profiles.SetAudioLanguageUseCase
import fr.fenroren.ocs.core.repositories.repo.ProfileSettingsRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [SetAudioLanguageUseCase].
 */
internal val SetAudioLanguageUseCaseDefinition: Definition<SetAudioLanguageUseCase> = {
    SetAudioLanguageUseCase(
        get<SharedPrefsHelper>(),
        get<UserRepository>(),
        get<ProfileSettingsRepository>(),
    )
}

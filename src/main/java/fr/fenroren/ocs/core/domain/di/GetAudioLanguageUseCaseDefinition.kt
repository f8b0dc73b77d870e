package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [GetAudioLanguageUseCase].
 */
internal val GetAudioLanguageUseCaseDefinition: Definition<GetAudioLanguageUseCase> = {
    GetAudioLanguageUseCase(
        get<SharedPrefsHelper>(),
        get<UserRepository>(),
    )
}

package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.profiles.GetTextLanguageUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [GetTextLanguageUseCase].
 */
internal val GetTextLanguageUseCaseDefinition: Definition<GetTextLanguageUseCase> = {
    GetTextLanguageUseCase(
        get<SharedPrefsHelper>(),
        get<UserRepository>(),
    )
}

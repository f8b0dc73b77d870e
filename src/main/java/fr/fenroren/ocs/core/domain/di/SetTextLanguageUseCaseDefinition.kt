package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.profiles.SetTextLanguageUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [SetTextLanguageUseCase].
 */
internal val SetTextLanguageUseCaseDefinition: Definition<SetTextLanguageUseCase> = {
    SetTextLanguageUseCase(
        get<SharedPrefsHelper>(),
        get<UserRepository>(),
    )
}

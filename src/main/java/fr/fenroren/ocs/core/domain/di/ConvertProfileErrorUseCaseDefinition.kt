package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.profiles.ConvertProfileErrorUseCase
import fr.fenroren.ocs.core.repositories.converters.profiles.ProfileErrorConverter
import org.koin.core.definition.Definition

/**
 * Obtain an instance of [ConvertProfileErrorUseCase].
 */
internal val ConvertProfileErrorUseCaseDefinition: Definition<ConvertProfileErrorUseCase> = {
    ConvertProfileErrorUseCase(
        get<ProfileErrorConverter>(),
    )
}

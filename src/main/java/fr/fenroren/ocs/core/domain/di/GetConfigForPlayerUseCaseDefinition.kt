/*
 * Builds GetConfigForPlayerUseCase for Koin from three repositories and three profile use cases.
 * The repositories cover configuration, user and base URLs. The profile use cases cover audio
 * language, text language and forced SD quality. Every dependency comes from the scope passed in,
 * so this object creates none of them.
 */
package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.profiles.GetAudioLanguageUseCase
import fr.fenroren.ocs.core.domain.profiles.GetLocaleForceSdQualityUseCase
import fr.fenroren.ocs.core.domain.profiles.GetTextLanguageUseCase
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import fr.fenroren.ocs.core.repositories.repo.ConfigurationRepository
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition to provide an instance to [GetConfigForPlayerUseCase]
 */
internal object GetConfigForPlayerUseCaseDefinition : (Scope, DefinitionParameters) -> GetConfigForPlayerUseCase {
    override fun invoke(scope: Scope, it: DefinitionParameters): GetConfigForPlayerUseCase {
        // The repositories come first and the profile use cases after them, following the
        // constructor's parameter order.
        return GetConfigForPlayerUseCase(
            scope.get<ConfigurationRepository>(),
            scope.get<UserRepository>(),
            scope.get<BaseUrlsRepository>(),
            scope.get<GetAudioLanguageUseCase>(),
            scope.get<GetTextLanguageUseCase>(),
            scope.get<GetLocaleForceSdQualityUseCase>()
        )
    }
}

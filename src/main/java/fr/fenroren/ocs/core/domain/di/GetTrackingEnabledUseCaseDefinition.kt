package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.user.GetTrackingEnabledUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection modules to inject the [GetTrackingEnabledUseCase]. */
internal object GetTrackingEnabledUseCaseDefinition :
    (Scope, DefinitionParameters) -> GetTrackingEnabledUseCase {
  /**
   * Builds the [GetTrackingEnabledUseCase] dependency from the Koin [scope] and the [parameters].
   *
   * @return A [GetTrackingEnabledUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): GetTrackingEnabledUseCase =
      GetTrackingEnabledUseCase(
          userRepository = scope.get<UserRepository>(),
          logger = scope.get<Logger>(),
      )
}

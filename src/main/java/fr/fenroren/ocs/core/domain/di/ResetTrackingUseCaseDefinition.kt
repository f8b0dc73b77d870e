package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.user.ResetTrackingUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection modules to inject the [ResetTrackingUseCase]. */
internal object ResetTrackingUseCaseDefinition :
    (Scope, DefinitionParameters) -> ResetTrackingUseCase {
  /**
   * Builds the [ResetTrackingUseCase] dependency from the Koin [scope] and the [parameters].
   *
   * @return A [ResetTrackingUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): ResetTrackingUseCase =
      ResetTrackingUseCase(
          userRepository = scope.get<UserRepository>(),
          logger = scope.get<Logger>(),
      )
}

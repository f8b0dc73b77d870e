package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.user.GetTrackingExpiredUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection modules to inject the [GetTrackingExpiredUseCase]. */
internal object GetTrackingExpiredUseCaseDefinition :
    (Scope, DefinitionParameters) -> GetTrackingExpiredUseCase {
  /**
   * Builds the [GetTrackingExpiredUseCase] dependency from the Koin [scope] and the [parameters].
   *
   * @return A [GetTrackingExpiredUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): GetTrackingExpiredUseCase =
      GetTrackingExpiredUseCase(
          userRepository = scope.get<UserRepository>(),
          logger = scope.get<Logger>(),
      )
}

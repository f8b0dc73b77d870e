package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.user.AnswerTrackingUseCase
import fr.fenroren.ocs.core.repositories.repo.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection modules to inject the [AnswerTrackingUseCase]. */
internal object AnswerTrackingUseCaseDefinition :
    (Scope, DefinitionParameters) -> AnswerTrackingUseCase {
  /**
   * Builds the [AnswerTrackingUseCase] dependency from the Koin [scope] and the [parameters].
   *
   * @return A [AnswerTrackingUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): AnswerTrackingUseCase =
      AnswerTrackingUseCase(
          userRepository = scope.get<UserRepository>(),
          logger = scope.get<Logger>(),
      )
}

package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.baseurl.GetOcsHomeUrlUseCase
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection module to inject the [GetOcsHomeUrlUseCase]. */
internal object GetOcsHomeUrlUseCaseDefinition :
    (Scope, DefinitionParameters) -> GetOcsHomeUrlUseCase {
  /**
   * Builds the [GetOcsHomeUrlUseCase] dependency from the Koin [scope] and the [parameters].
   *
   * @return A [GetOcsHomeUrlUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): GetOcsHomeUrlUseCase =
      GetOcsHomeUrlUseCase(
          baseUrlsRepository = scope.get<BaseUrlsRepository>(),
          logger = scope.get<Logger>(),
      )
}

package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.baseurl.GetOcsSupportUrlUseCase
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection module to inject the [GetOcsSupportUrlUseCase]. */
internal object GetOcsSupportUrlUseCaseDefinition :
    (Scope, DefinitionParameters) -> GetOcsSupportUrlUseCase {
  /**
   * Builds the [GetOcsSupportUrlUseCase] dependency from the Koin [scope] and the [parameters].
   *
   * @return A [GetOcsSupportUrlUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): GetOcsSupportUrlUseCase =
      GetOcsSupportUrlUseCase(
          baseUrlsRepository = scope.get<BaseUrlsRepository>(),
          logger = scope.get<Logger>(),
      )
}

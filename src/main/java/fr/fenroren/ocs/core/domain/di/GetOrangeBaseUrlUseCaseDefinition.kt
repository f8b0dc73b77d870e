package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.baseurl.GetOrangeBaseUrlUseCase
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection module to inject the [GetOrangeBaseUrlUseCase]. */
internal object GetOrangeBaseUrlUseCaseDefinition :
    (Scope, DefinitionParameters) -> GetOrangeBaseUrlUseCase {
  /**
   * Builds the [GetOrangeBaseUrlUseCase] dependency from the Koin [scope] and the [parameters].
   *
   * @return A [GetOrangeBaseUrlUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): GetOrangeBaseUrlUseCase =
      GetOrangeBaseUrlUseCase(
          baseUrlsRepository = scope.get<BaseUrlsRepository>(),
          logger = scope.get<Logger>(),
      )
}

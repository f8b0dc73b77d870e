package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.baseurl.GetLivePageUrlUseCase
import fr.fenroren.ocs.core.repositories.converters.helpers.LinksUrlHelper
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection module to inject the [GetLivePageUrlUseCase]. */
internal object GetLivePageUrlUseCaseDefinition :
    (Scope, DefinitionParameters) -> GetLivePageUrlUseCase {
  /**
   * Builds the [GetLivePageUrlUseCase] dependency from the Koin [scope] and the [parameters].
   *
   * @return A [GetLivePageUrlUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): GetLivePageUrlUseCase =
      GetLivePageUrlUseCase(
          baseUrlsRepository = scope.get<BaseUrlsRepository>(),
          linksUrlHelper = scope.get<LinksUrlHelper>(),
          logger = scope.get<Logger>(),
      )
}

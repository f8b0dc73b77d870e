package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.baseurl.GetOcsContactUrlUseCase
import fr.fenroren.ocs.core.repositories.repo.BaseUrlsRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection modules to inject the [GetOcsContactUrlUseCase]. */
internal object GetOcsContactUrlUseCaseDefinition :
    (Scope, DefinitionParameters) -> GetOcsContactUrlUseCase {
  /**
   * Builds the [GetOcsContactUrlUseCase] dependency from the Koin [scope] and the [parameters].
   *
   * @return A [GetOcsContactUrlUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): GetOcsContactUrlUseCase =
      GetOcsContactUrlUseCase(
          baseUrlsRepository = scope.get<BaseUrlsRepository>(),
          logger = scope.get<Logger>(),
      )
}

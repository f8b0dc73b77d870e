package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.analytics.IncrementAndGetNbDownloadsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection module to inject the [IncrementAndGetNbDownloadsUseCase]. */
internal object IncrementAndGetNbDownloadsUseCaseDefinition :
    (Scope, DefinitionParameters) -> IncrementAndGetNbDownloadsUseCase {
  /**
   * Builds the [IncrementAndGetNbDownloadsUseCase] dependency from the Koin [scope] and the
   * [parameters].
   *
   * @return A [IncrementAndGetNbDownloadsUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): IncrementAndGetNbDownloadsUseCase =
      IncrementAndGetNbDownloadsUseCase(sharedPrefsHelper = scope.get<SharedPrefsHelper>())
}

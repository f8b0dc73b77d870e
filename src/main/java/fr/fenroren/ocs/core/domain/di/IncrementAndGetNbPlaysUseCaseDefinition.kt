package fr.fenroren.ocs.core.domain.di

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.analytics.IncrementAndGetNbPlaysUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection module to inject the [IncrementAndGetNbPlaysUseCase]. */
internal object IncrementAndGetNbPlaysUseCaseDefinition :
    (Scope, DefinitionParameters) -> IncrementAndGetNbPlaysUseCase {
  /**
   * Builds the [IncrementAndGetNbPlaysUseCase] dependency from the Koin [scope] and the
   * [parameters].
   *
   * @return A [IncrementAndGetNbPlaysUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): IncrementAndGetNbPlaysUseCase =
      IncrementAndGetNbPlaysUseCase(sharedPrefsHelper = scope.get<SharedPrefsHelper>())
}

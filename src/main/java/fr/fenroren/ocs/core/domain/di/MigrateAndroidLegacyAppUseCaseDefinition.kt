package fr.fenroren.ocs.core.domain.di

import android.content.Context
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.migrations.MigrateAndroidLegacyAppUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Dependency injection module to inject the [MigrateAndroidLegacyAppUseCase]. */
internal object MigrateAndroidLegacyAppUseCaseDefinition :
    (Scope, DefinitionParameters) -> MigrateAndroidLegacyAppUseCase {
  /**
   * Builds the [MigrateAndroidLegacyAppUseCase] dependency from the Koin [scope] and the
   * [parameters].
   *
   * @return A [MigrateAndroidLegacyAppUseCase] instance.
   */
  override operator fun invoke(
      scope: Scope,
      parameters: DefinitionParameters,
  ): MigrateAndroidLegacyAppUseCase =
      MigrateAndroidLegacyAppUseCase(
          context = scope.get<Context>(),
          logger = scope.get<Logger>(),
          sharedPrefsHelper = scope.get<SharedPrefsHelper>(),
          ocsDownloadSupervisor = scope.get<OcsDownloadSupervisor>(),
      )
}

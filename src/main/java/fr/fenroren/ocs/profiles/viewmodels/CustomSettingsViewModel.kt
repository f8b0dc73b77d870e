/*
 * Lets a settings screen flip the app between its production and pre-production environments. The
 * current environment string is read from shared preferences and the opposite target is chosen
 * from it. The switch then runs through the use case on the IO scope. The destination it returns
 * is set on environmentLiveData from the main scope.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Constants.Environment
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsPlayerSupervisor
import fr.fenroren.ocs.profiles.domain.SwitchEnvironmentUseCase
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CustomSettingsViewModel(
  appDispatchers: AppDispatchers,
  platforms: Platforms,
  private val sharedPrefsHelper: SharedPrefsHelper,
  private val switchEnvironmentUseCase: SwitchEnvironmentUseCase,
  private val logger: Logger,
  trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {
  private val LOG_TAG = CustomSettingsViewModel::class.java.name

  // Live data triggered when environment has been updated.
  private val _environmentLiveData = MutableLiveData<Destination>()
  val environmentLiveData: LiveData<Destination> = _environmentLiveData

  fun getCurrentEnvironment(): String {
    return sharedPrefsHelper.getEnvironment()
  }

  /**
   * Any stored value other than the pre-production or production strings, such as an empty or
   * unknown one, maps to production, so the toggle always has a target.
   */
  fun getToggleTargetEnvironment(): Environment {
    val currentEnvironment = getCurrentEnvironment()
    return if (currentEnvironment == Environment.ENVIRONMENT_PREPROD.value) {
      Environment.ENVIRONMENT_PROD
    } else if (currentEnvironment == Environment.ENVIRONMENT_PROD.value) {
      Environment.ENVIRONMENT_PREPROD
    } else {
      Environment.ENVIRONMENT_PROD
    }
  }

  fun toggleEnvironment(ocsPlayerSupervisor: OcsPlayerSupervisor) {
    mainScope.launch {
      val destination = ioScope.async {
        // The target is read inside the IO block, so it reflects the preference at the moment the
        // switch runs.
        switchEnvironmentUseCase.execute(getToggleTargetEnvironment(), ocsPlayerSupervisor)
      }.await()
      // setValue is used rather than postValue, so this relies on mainScope running on the main
      // thread.
      _environmentLiveData.value = destination
    }
  }
}

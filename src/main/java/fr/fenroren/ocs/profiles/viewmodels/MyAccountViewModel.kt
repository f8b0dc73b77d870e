/*
 * Exposes the help link URL for an account screen. helpUrlLiveData only gets a value after
 * initLiveDatas is called. That call fetches the external links on the IO scope, then on the main
 * scope picks the entry under the HELP key and sets its url.
 */
package fr.fenroren.ocs.profiles.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetExternalLinksUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.ExternalLinkKeys
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MyAccountViewModel(
  appDispatchers: AppDispatchers,
  platforms: Platforms,
  private val logger: Logger,
  private val getExternalLinksUseCase: GetExternalLinksUseCase,
  trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {
  private val LOG_TAG = MyAccountViewModel::class.java.name

  // Live data for user interface fields.
  private val _helpUrlLiveData = MutableLiveData<String>()
  val helpUrlLiveData: LiveData<String> = _helpUrlLiveData

  /**
   * Initialize live datas
   */
  fun initLiveDatas() {
    initHelpUrlLiveData()
  }

  /**
   * Gets help URL
   */
  private fun initHelpUrlLiveData() {
    mainScope.launch {
      val externalLinkHolder = ioScope.async {
        getExternalLinksUseCase.execute()
      }.await()
      // If getLink returns null for the HELP key, the LiveData stays unset, so observers get
      // nothing rather than an empty URL.
      val helpLink = externalLinkHolder.getLink(ExternalLinkKeys.HELP.key)
      helpLink?.run {
        _helpUrlLiveData.value = url
      }
    }
  }
}

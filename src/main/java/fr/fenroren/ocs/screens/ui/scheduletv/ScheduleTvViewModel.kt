/*
 * Supplies the TV schedule screen with two URLs through LiveData: the TV guide link taken from the
 * external links configuration, and an API URL derived from a tapped content URI. Each load runs
 * its use case on the IO scope and awaits it inside the main scope, so the LiveData values are set
 * on the main thread. It also provides a retry bundle and sends the screen-view tracking event.
 */
package fr.fenroren.ocs.screens.ui.scheduletv

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.configurations.GetExternalLinksUseCase
import fr.fenroren.ocs.core.domain.deeplinks.CreateScheduleTvRetryBundleUseCase
import fr.fenroren.ocs.core.domain.deeplinks.GetApiUrlFromUriUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.configuration.ExternalLinkKeys
import fr.fenroren.ocs.core.models.configuration.LinkHolder
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ScheduleTvViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val getExternalLinksUseCase: GetExternalLinksUseCase,
    private val createScheduleTvRetryBundleUseCase: CreateScheduleTvRetryBundleUseCase,
    private val getApiUrlFromUriUseCase: GetApiUrlFromUriUseCase,
    private val logger: Logger,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    private val LOG_TAG = ScheduleTvViewModel::class.java.name
    /**
     * Holds an empty list until the first initScheduleUrl load replaces it.
     */
    private var externalLinkHolder: LinkHolder = LinkHolder(emptyList())

    private val _scheduleUrlLiveData: MutableLiveData<String> = MutableLiveData()
    val scheduleUrlLiveData: LiveData<String>
        get() = _scheduleUrlLiveData

    private val _contentDetailUrlLiveData: MutableLiveData<String> = MutableLiveData()
    val contentDetailLinkLiveData: LiveData<String>
        get() = _contentDetailUrlLiveData

    fun initScheduleUrl() {
        mainScope.launch {
            externalLinkHolder = ioScope.async {
                getExternalLinksUseCase.execute()
            }.await()

            val link = externalLinkHolder.getLink(ExternalLinkKeys.TV_GUIDE.key)
            // When no TV_GUIDE link is configured, observers receive an empty string rather than
            // no update.
            val url = link?.url ?: ""
            _scheduleUrlLiveData.value = url
        }
    }

    fun redirectToDetailContent(uri: Uri) {
        mainScope.launch {
            val apiUrl = ioScope.async {
                getApiUrlFromUriUseCase.execute(uri)
            }.await()
            // The use case result is posted unchanged, and observers of contentDetailLinkLiveData
            // react to each new value.
            _contentDetailUrlLiveData.value = apiUrl
        }
    }

    fun getRetryBundle(): Bundle {
        // Delegates to the use case on every call.
        return createScheduleTvRetryBundleUseCase.execute()
    }

    fun trackScheduleTVScreenView() {
        // Tags the event with the live schedule page name under the PAGE variable before the base
        // class sends it.
        TrackingBundle().let {
            it.putString(
                TrackingConstants.TrackingVarName.PAGE.value,
                TrackingConstants.PageName.LIVE_SCHEDULE.value
            )
            super.sendScreenTracking(it)
        }
    }
}

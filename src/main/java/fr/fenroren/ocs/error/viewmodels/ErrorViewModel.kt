/*
 * Backs an error screen by exposing, through read-only LiveData, whether the network is available
 * and whether an offline button should appear, and by sending a tracking event for clicks on the
 * downloads entry. init must be called with a download supervisor. It sets connectivity
 * synchronously, then resolves the offline-button flag asynchronously, so observers receive the
 * two values at different times.
 */
package fr.fenroren.ocs.error.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.error.domain.CanContinueOfflineUseCase
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ErrorViewModel(
    appDispatcher: AppDispatchers,
    platforms: Platforms,
    private val connectivityManager: ConnectivityManager,
    private val canContinueOfflineUseCase: CanContinueOfflineUseCase,
    private val logger: Logger,
    trackingManagerUtils: TrackingManagerUtils,
) : AbstractViewModels(appDispatcher, platforms, trackingManagerUtils) {
    /**
     * Each MutableLiveData is private and written only inside this class; the public property
     * casts it to LiveData so observers cannot set values.
     */
    private val _showOfflineButtonLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val showOfflineButtonLiveData = _showOfflineButtonLiveData as LiveData<Boolean>

    private val _networkAvailableLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val networkAvailableLiveData = _networkAvailableLiveData as LiveData<Boolean>

    private val _destinationLiveData: MutableLiveData<Destination> = MutableLiveData()
    val destinationLiveData = _destinationLiveData as LiveData<Destination>

    private val LOG_TAG = ErrorViewModel::class.java.name

    /**
     * Calling init again re-reads connectivity and launches another check, and whichever check
     * finishes last sets the button flag.
     */
    fun init(ocsDownloadSupervisor: OcsDownloadSupervisor) {
        _networkAvailableLiveData.value = connectivityManager.isConnected
        initShowOfflineButtonLiveData(ocsDownloadSupervisor)
    }

    private fun initShowOfflineButtonLiveData(ocsDownloadSupervisor: OcsDownloadSupervisor) {
        // The use case runs on ioScope while the LiveData write happens back in mainScope, since
        // setting value must happen on the main thread.
        mainScope.launch {
            val allowContinueOffline = ioScope.async {
                canContinueOfflineUseCase.execute(platforms, ocsDownloadSupervisor)
            }
            // Until this await returns, showOfflineButtonLiveData holds no value, so its observers
            // receive nothing.
            _showOfflineButtonLiveData.value = allowContinueOffline.await()
        }
    }

    /**
     * Builds a bundle of five string entries describing an offline-page click on the download
     * label and hands it to sendEventTracking from AbstractViewModels.
     */
    fun trackClickOnMyDownloadsEvent() {
        val bundle = TrackingBundle()
        bundle.putString(
            TrackingConstants.TrackingVarName.EVENT.value,
            TrackingConstants.Events.OFFLINE.value
        )
        bundle.putString(
            TrackingConstants.TrackingVarName.PAGE.value,
            TrackingConstants.PageName.OFFLINE.value
        )
        bundle.putString(
            TrackingConstants.TrackingVarName.EVENT_CATEGORY.value,
            TrackingConstants.EventCategory.OFFLINE.value
        )
        bundle.putString(
            TrackingConstants.TrackingVarName.EVENT_ACTION.value,
            TrackingConstants.EventAction.CLICK.value
        )
        bundle.putString(
            TrackingConstants.TrackingVarName.EVENT_LABEL.value,
            TrackingConstants.EventLabel.DOWNLOAD.value
        )
        sendEventTracking(bundle)
    }
}

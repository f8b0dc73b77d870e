package fr.fenroren.ocs.commons.app.viewmodels

import androidx.lifecycle.ViewModel

import fr.fenroren.ocs.commons.app.domain.CreatePlayerSettingsUseCase
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingManager
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.StartDownloadListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Basic ViewModels to launch downloads and license renewing, coroutine scopes
 * and tracking manager
 *
 * @param appDispatchers The AppDispatchers instance to use for this ViewModels
 * @param platforms The app current platform
 * @param trackingManagerUtils Used to create the tracking manager
 */
abstract class AbstractViewModels(
    protected val appDispatchers: AppDispatchers,
    val platforms: Platforms,
    private val trackingManagerUtils: TrackingManagerUtils
) : ViewModel() {


    /**
     * One tracking manager is created per ViewModel instance and shared by all the send methods.
     */
    val trackingManager: TrackingManager = trackingManagerUtils.createInstance()
    /**
     * One SupervisorJob backs both scopes, so a failing child does not cancel its siblings or the
     * other scope.
     */
    private val viewModelJob = SupervisorJob()
    val mainScope = CoroutineScope(appDispatchers.main + viewModelJob)
    val ioScope = CoroutineScope(appDispatchers.io + viewModelJob)

    /**
     * Method call when the ViewModels is reset
     */
    override fun onCleared() {
        super.onCleared()
        // Both scopes share viewModelJob, so cancelling either one stops every coroutine started
        // from this ViewModel. Nothing launched here outlives onCleared.
        mainScope.cancel()
        ioScope.cancel()
    }

    /**
     * Launch a download of the desired content params in given parameters
     *
     * @param abstractActivity current Activity when the call is made, used to get GetConfigForPlayerResult
     * @param ocsDownloadSupervisor the supervisor running the download
     * @param getConfigForPlayerUseCase the use case providing the player config
     * @param createPlayerSettingsUseCase the use case creating the player settings
     * @param launchDownloadParameters the content and device parameters of the download
     * @param uiLiveDataHolder the holder used by the default download listener
     */
    fun launchDownload(
        abstractActivity: AbstractActivity,
        ocsDownloadSupervisor: OcsDownloadSupervisor,
        getConfigForPlayerUseCase: GetConfigForPlayerUseCase,
        createPlayerSettingsUseCase: CreatePlayerSettingsUseCase,
        launchDownloadParameters: UiLiveDataHolder.LaunchDownloadParameters,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            // The config is fetched on the io dispatcher and awaited before anything else runs. If
            // execute throws, await rethrows it and this coroutine ends before the settings are
            // applied or a download starts.
            val getConfigForPlayerResult = ioScope.async {
                getConfigForPlayerUseCase.execute(
                    abstractActivity,
                    "2.4.6",
                    platforms
                )
            }.await()

            // Set the player settings
            val playerSettings = createPlayerSettingsUseCase.execute()
            // Player settings are applied before download is called, so the new download uses
            // them.
            ocsDownloadSupervisor.setPlayerSettings(playerSettings)

            val contentCategory = launchDownloadParameters.contentCategory
            val ocsPlayerContent = launchDownloadParameters.ocsPlayerContent
            val offlinePlaylist = launchDownloadParameters.offlinePlaylist
            val appDataProvider = getConfigForPlayerResult.appDataProvider
            val ocsAppProvider = getConfigForPlayerResult.ocsAppProvider
            val forceSdQualityForDownloadInSdModule =
                getConfigForPlayerResult.forceSdQuality
            val deviceName = launchDownloadParameters.deviceName
            val deviceIdToReplace = launchDownloadParameters.deviceIdToReplace
            val startDownloadListener = launchDownloadParameters.startDownloadListener


            ocsDownloadSupervisor.download(
                contentCategory,
                ocsPlayerContent,
                offlinePlaylist,
                appDataProvider,
                ocsAppProvider,
                forceSdQualityForDownloadInSdModule,
                deviceName,
                deviceIdToReplace,
                startDownloadListener
                    ?: object : StartDownloadListener { // Default callback that shows NewDownloadPopup
                        override fun onDownloadAdded() {
                            // LiveData.setValue must be called on the main thread.
                            uiLiveDataHolder.showNewDownloadPopupLiveData.value = true
                        }
                    }
            )
        }
    }

    /**
     * Renew license of the desired content params in given parameters
     *
     * @param abstractActivity current Activity when the call is made, used to get GetConfigForPlayerResult
     * @param ocsDownloadSupervisor the supervisor renewing the license
     * @param getConfigForPlayerUseCase the use case providing the player config
     * @param renewLicenseParameters the content parameters of the renewal
     */
    fun renewLicense(
        abstractActivity: AbstractActivity,
        ocsDownloadSupervisor: OcsDownloadSupervisor,
        getConfigForPlayerUseCase: GetConfigForPlayerUseCase,
        renewLicenseParameters: UiLiveDataHolder.RenewLicenseParameters
    ) {
        mainScope.launch {
            // Renewal needs the same config as a download. It does not touch player settings or
            // device parameters.
            val getConfigForPlayerResult = ioScope.async {
                getConfigForPlayerUseCase.execute(
                    abstractActivity,
                    "2.4.6",
                    platforms
                )
            }.await()

            ocsDownloadSupervisor.renewLicense(
                renewLicenseParameters.contentCategory,
                renewLicenseParameters.ocsPlayerContent,
                getConfigForPlayerResult.appDataProvider,
                getConfigForPlayerResult.ocsAppProvider,
                getConfigForPlayerResult.forceSdQuality
            )
        }
    }

    /**
     * Send screen view tracking
     * @param bundle the tracking data to send
     */
    fun sendScreenTracking(bundle: TrackingBundle) {
        // Tracking calls are fire-and-forget on the main scope. Any call still pending when the
        // ViewModel is cleared is dropped.
        mainScope.launch {
            trackingManager.trackScreenView(bundle)
        }
    }

    fun sendEventTracking(bundle: TrackingBundle) {
        mainScope.launch {
            trackingManager.trackEvent(bundle)
        }
    }

    fun sendErrorTracking(error: OcsError, contentId: String) {
        mainScope.launch {
            trackingManager.trackError(error, contentId)
        }
    }
}

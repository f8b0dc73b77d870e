/*
 * Base screen that forwards events posted on a per-activity UiLiveDataHolder to the view models,
 * popup factory and download supervisor that handle them. Collaborators are resolved through Koin
 * when the activity is constructed, while the three view models are obtained lazily with
 * viewModel(). A subclass calls observeUiEvents (or the individual observe methods) once, with
 * itself as lifecycle owner, so callbacks run only while the activity is started and are removed
 * when it is destroyed. Code anywhere that holds uiLiveDataHolder posts a value, and the matching
 * observer here turns it into a popup, a queued banner, a download operation, a loading overlay or
 * navigation. The class also exposes download-listener registration, download button drawing and
 * next-episode downloads, which reuse the same startDownloadLiveData path.
 */
package fr.fenroren.ocs.commons.app.ui.views

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import fr.fenroren.ocs.commons.app.domain.CreatePlayerSettingsUseCase
import fr.fenroren.ocs.commons.app.extensions.isTablet
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.review.OcsReviewManager
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.commons.app.viewmodels.AbstractViewModels
import fr.fenroren.ocs.commons.app.viewmodels.BannerViewModel
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel
import fr.fenroren.ocs.commons.app.viewmodels.DownloadPopupViewModel
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.analytics.IncrementAndGetNbDownloadsUseCase
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.StartDownloadListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activité de l'application.
 */
abstract class AbstractActivity(private val forceDeviceOrientation: Boolean = true) :
    AppCompatActivity() {

    /**
     * Built from AbstractActivity itself, so every subclass shares the same tag rather than its
     * own class name.
     */
    private val LOG_TAG: String = AbstractActivity::class.java.name

    /**
     * Resolved by Koin's get() during instance construction, so the dependency must be declared in
     * the Koin module before any subclass is instantiated.
     */
    private val logger: Logger = get()
    private val getConfigForPlayerUseCase: GetConfigForPlayerUseCase = get()
    private val createPlayerSettingsUseCase: CreatePlayerSettingsUseCase = get()
    private val incrementAndGetNbDownloadsUseCase: IncrementAndGetNbDownloadsUseCase = get()
    /**
     * Public so subclasses and callers can reach the same supervisor that the download observers
     * below use.
     */
    val ocsDownloadSupervisor : OcsDownloadSupervisor = get()

    /**
     * Lazy view model scoped to this activity; protected so subclasses can drive the download
     * button state directly.
     */
    protected val downloadButtonViewModel: DownloadButtonViewModel by viewModel()
    private val downloadPopupViewModel: DownloadPopupViewModel by viewModel()
    private val bannerViewModel: BannerViewModel by viewModel()
    private val popupFactory: PopupFactory = get()

    /**
     * Created on the first showLoadingView call and then reused, so repeated show/hide events
     * never stack several loading popups.
     */
    private var loadingPopup: Popup? = null

    private val airshipManager: AirshipManager = get()

    /**
     * Created per activity instance, so its LiveData values do not survive a configuration change
     * with the activity.
     */
    val uiLiveDataHolder: UiLiveDataHolder = UiLiveDataHolder()
    val ocsReviewManager: OcsReviewManager = get()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The parent onCreate must run first; requestedOrientation is only changed afterwards.
        super.onCreate(savedInstanceState)

        // Tablets use sensor landscape, phones stay in portrait.
        if (forceDeviceOrientation) {
            // Skipped entirely when the subclass passes false, leaving the manifest or system
            // orientation untouched.
            if (isTablet()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the loading popup if one was ever created, so it is not left attached to a
        // destroyed window.
        loadingPopup?.cancel()
    }

    /**
     * Registers every observer group in one call; call it once per activity, because observing the
     * same LiveData again adds a second observer and each event would then be handled twice.
     */
    protected fun observeUiEvents(
        abstractViewModels: AbstractViewModels,
        bannerListener: BannerViewModel.BannerListener,
        navigationListener: DownloadPopupViewModel.NavigationListener
    ) {
        // The same listener reaches login redirection and the download popups that may navigate.
        observeCommonUiEvents(navigationListener)
        observeShowPopupsEvents(navigationListener)
        observeQueueBannersEvents(bannerListener)
        observeDownloadOperations(abstractViewModels)
        observeTrackErrorEventLiveData(abstractViewModels)
    }

    /**
     * Each posted ErrorTrackingParameters value is forwarded to the given view models'
     * sendErrorTracking with its error and content id.
     */
    protected fun observeTrackErrorEventLiveData(abstractViewModels: AbstractViewModels) {
        uiLiveDataHolder.trackErrorEventLiveData.observe(
            this,
            { errorTrackingParameters: UiLiveDataHolder.ErrorTrackingParameters ->
                abstractViewModels.sendErrorTracking(
                    errorTrackingParameters.ocsError,
                    errorTrackingParameters.contentId
                )
            }
        )
    }

    /**
     * The listener is optional here; when null, redirect-to-login events are received but produce
     * no navigation.
     */
    protected fun observeCommonUiEvents(
        navigationListener: DownloadPopupViewModel.NavigationListener? = null
    ) {
        // Permet d'afficher n'importe quel type de popup
        uiLiveDataHolder.popupGeneratorLiveData.observe(this, { popupGenerator: PopupGenerator ->
            val popup: Popup? = popupGenerator.generate(this)
            // generate may return null, in which case the event is dropped without showing
            // anything.
            popup?.show()
        })

        // Permet d'afficher n'importe quel type de bottomsheetdialog
        uiLiveDataHolder.downloadBottomSheetDialogDialogLiveData.observe(
            this,
            { actionsDownload: UiLiveDataHolder.BottomSheetDialogParameters ->
                actionsDownload.generator.generate(this).showActions(
                    actionsDownload.actions,
                    ocsDownloadSupervisor,
                    actionsDownload.ocsPlayerContent
                )
            }
        )

        // Shows the single cached loading popup, creating it through popupFactory on first use.
        uiLiveDataHolder.showLoadingLiveData.observe(this, {
            showLoadingView()
        })

        // Only dismisses; the instance is kept for the next show and cancelled in onDestroy.
        uiLiveDataHolder.hideLoadingLiveData.observe(this, {
            hideLoadingView()
        })

        // Any value posted here closes the activity.
        uiLiveDataHolder.finishActivityLiveData.observe(this, {
            finish()
        })

        uiLiveDataHolder.redirectToLoginLiveData.observe(this, {
            navigationListener?.redirectToLoginDestination()
        })

        // A null placement id is replaced by an empty string before the review condition is
        // checked.
        uiLiveDataHolder.requestReviewLiveData.observe(
            this,
            { placementId ->
                ocsReviewManager.checkReviewCondition(this, placementId ?: "")
            }
        )
    }

    /**
     * Each popup event is delegated to downloadPopupViewModel with the holder, so popup buttons
     * can post further events back into the same holder.
     */
    private fun observeShowPopupsEvents(navigationListener: DownloadPopupViewModel.NavigationListener) {
        // The event payload is ignored; only the arrival of a value triggers the new-download
        // popup.
        uiLiveDataHolder.showNewDownloadPopupLiveData.observe(this, {
            downloadPopupViewModel.showNewDownloadPopup(navigationListener, uiLiveDataHolder)
        })

        uiLiveDataHolder.showNoNetworkPopupLiveData.observe(this, {
            downloadPopupViewModel.showNoNetworkPopup(uiLiveDataHolder)
        })

        // The supervisor is passed along so the popup's answer can be applied to download
        // handling.
        uiLiveDataHolder.showMobileDataPermissionPopupLiveData.observe(this, {
            downloadPopupViewModel.showMobileDataPermissionPopup(ocsDownloadSupervisor, uiLiveDataHolder)
        })

        // Only the movie count from the parameters is used to build the popup.
        uiLiveDataHolder.showLimitMoviesReachedPopupLiveData.observe(this, { limitMoviesPopupParameters ->
            downloadPopupViewModel.showLimitMoviesReachedPopup(
                limitMoviesPopupParameters.moviesCount,
                navigationListener,
                uiLiveDataHolder
            )
        })

        uiLiveDataHolder.showLimitSeriesReachedPopupLiveData.observe(this, { limitSeriesPopupParameters: UiLiveDataHolder.LimitSeriesPopupParameters ->
            downloadPopupViewModel.showLimitSeriesReachedPopup(
                limitSeriesPopupParameters.seriesCount,
                navigationListener,
                uiLiveDataHolder
            )
        })

        // Both percentages are passed unchanged: free storage before and after the download.
        uiLiveDataHolder.showStoragePopupLiveData.observe(this, { storagePopupParameters ->
            downloadPopupViewModel.showStoragePopup(
                storagePopupParameters.freePercentBeforeDownload,
                storagePopupParameters.freePercentAfterDownload,
                navigationListener,
                uiLiveDataHolder
            )
        })

        // Carries the content, its category and the offline playlist so the popup can act on the
        // failed download.
        uiLiveDataHolder.showDownloadFailedPopupLiveData.observe(
            this,
            { downloadFailedPopupParameters: UiLiveDataHolder.DownloadFailedPopupParameters ->
                downloadPopupViewModel.showDownloadFailedPopup(
                    downloadFailedPopupParameters.contentCategory,
                    downloadFailedPopupParameters.ocsPlayerContent,
                    downloadFailedPopupParameters.offlinePlaylist,
                    uiLiveDataHolder
                )
            }
        )

        // Licence end time and availability are forwarded so the popup can reflect the expired
        // rights.
        uiLiveDataHolder.showLicenseExpiredPopupLiveData.observe(
            this,
            { licenseExpiredPopupParameters: UiLiveDataHolder.LicenseExpiredPopupParameters ->
                downloadPopupViewModel.showLicenseExpiredPopup(
                    licenseExpiredPopupParameters.contentCategory,
                    licenseExpiredPopupParameters.ocsPlayerContent,
                    licenseExpiredPopupParameters.licenseEndTime,
                    licenseExpiredPopupParameters.contentAvailability,
                    uiLiveDataHolder
                )
            }
        )
    }

    /**
     * Banners are not shown directly but queued in bannerViewModel, which reports through the
     * given listener.
     */
    private fun observeQueueBannersEvents(listener: BannerViewModel.BannerListener) {
        // useVibration comes from each event, so vibration is chosen per network-lost banner.
        uiLiveDataHolder.queueNetworkLostBannerLiveData.observe(this, { networkLostBannerParameters ->
            bannerViewModel.queueForNetworkLost(
                listener,
                networkLostBannerParameters.useVibration
            )
        })
        uiLiveDataHolder.queueNetworkRecoveredBannerLiveData.observe(this, {
            bannerViewModel.queueForNetworkRecovered(listener)
        })
        // Gets the holder too, so the banner can post follow-up events.
        uiLiveDataHolder.queueMobileDataPermissionBannerLiveData.observe(this, {
            bannerViewModel.queueForMobileDataPermission(listener, uiLiveDataHolder)
        })

        // Passes the current movie count together with the listener and holder.
        uiLiveDataHolder.queueLimitMoviesBannerLiveData.observe(
            this,
            { limitMoviesBannerParameters: UiLiveDataHolder.LimitMoviesBannerParameters ->
                bannerViewModel.queueForLimitMovies(
                    listener,
                    uiLiveDataHolder,
                    limitMoviesBannerParameters.moviesCount
                )
            }
        )

        // Same pattern as the movie limit banner, using the series count.
        uiLiveDataHolder.queueLimitSeriesBannerLiveData.observe(
            this,
            { limitSeriesBannerParameters: UiLiveDataHolder.LimitSeriesBannerParameters ->
                bannerViewModel.queueForLimitSeries(
                    listener,
                    uiLiveDataHolder,
                    limitSeriesBannerParameters.seriesCount
                )
            }
        )

        // Uses the same before/after free-percentage pair as the storage popup.
        uiLiveDataHolder.queueStorageBannerLiveData.observe(this, { storageBannerParameters ->
            bannerViewModel.queueForStorage(
                listener,
                uiLiveDataHolder,
                storageBannerParameters.freePercentBeforeDownload,
                storageBannerParameters.freePercentAfterDownload
            )
        })
    }

    /**
     * startDownload is the checked entry point, while launchDownload actually starts the transfer,
     * so callers normally post to startDownloadLiveData and let the view model decide whether to
     * post a launch.
     */
    private fun observeDownloadOperations(abstractViewModels: AbstractViewModels) {
        // Permet de faire passer l'utilisateur par la case Conditions de download (ou on notifie
        // qu'un nouveau download va commencer).
        uiLiveDataHolder.startDownloadLiveData.observe(
            this,
            { startDownloadParameters: UiLiveDataHolder.StartDownloadParameters ->
                downloadButtonViewModel.startDownload(
                    uiLiveDataHolder,
                    ocsDownloadSupervisor,
                    startDownloadParameters.contentCategory,
                    startDownloadParameters.ocsPlayerContent,
                    startDownloadParameters.offlinePlaylist,
                    startDownloadParameters.deviceName,
                    startDownloadParameters.deviceIdToReplace,
                    startDownloadParameters.startDownloadListener
                )
            }
        )

        // Permet de lancer un download.
        uiLiveDataHolder.launchDownloadLiveData.observe(
            this,
            { launchDownloadParameters: UiLiveDataHolder.LaunchDownloadParameters ->
                abstractViewModels.launchDownload(
                    this,
                    ocsDownloadSupervisor,
                    getConfigForPlayerUseCase,
                    createPlayerSettingsUseCase,
                    launchDownloadParameters,
                    uiLiveDataHolder
                )

                // Comptabilisation des téléchargements pour Airship
                airshipManager.setNbDownloads(incrementAndGetNbDownloadsUseCase.execute())
                // A null content id is checked as an empty string; the list checks run after the
                // download count has been incremented and stored.
                val isInGameOfThronesList: Boolean = airshipManager.isInGameOfThroneList(launchDownloadParameters.ocsPlayerContent.contentId ?: "")
                // The GOT list takes precedence: when it matches, the TWD list is not checked at
                // all, so at most one list subscription happens per launch.
                if(isInGameOfThronesList) {
                    airshipManager.subscribeToList(AirshipManager.StaticList.GOT)
                } else {
                    // Reached only when the content is not in the GOT list.
                    val isInWalkingDeadList: Boolean = airshipManager.isInWalkingDeadList(launchDownloadParameters.ocsPlayerContent.contentId ?: "")
                    if(isInWalkingDeadList) {
                        airshipManager.subscribeToList(AirshipManager.StaticList.TWD)
                    }
                }
            }
        )

        // Permet de demander une suppression de download.
        uiLiveDataHolder.deleteDownloadLiveData.observe(this, { contentId: String ->
            ocsDownloadSupervisor.deleteDownload(contentId)
        })

        // Permet de demander un renouvellement de droit.
        uiLiveDataHolder.renewLicenseLiveData.observe(
            this,
            { renewLicenseParameters: UiLiveDataHolder.RenewLicenseParameters ->
                abstractViewModels.renewLicense(
                    this,
                    ocsDownloadSupervisor,
                    getConfigForPlayerUseCase,
                    renewLicenseParameters
                )
            }
        )
    }

    /**
     * The elvis chain creates and caches the popup only when loadingPopup is null, then shows
     * whichever instance exists.
     */
    private fun showLoadingView() {
        (loadingPopup ?: popupFactory.createPopupLoading(this).apply { loadingPopup = this }).show()
    }

    private fun hideLoadingView() {
        // Does nothing when no loading popup has been created yet.
        loadingPopup?.dismiss()
    }

    /**
     * Permet d'observer la progression du téléchargement de tous les contenus d'une activité
     */
    fun addDownloadListener(downloadListener: DownloadListener) {
        // Registration goes straight to the shared supervisor; removeDownloadListener must be
        // called with the same instance to stop updates.
        ocsDownloadSupervisor.addDownloadListener(downloadListener)
    }

    fun removeDownloadListener(downloadListener: DownloadListener) {
        ocsDownloadSupervisor.removeDownloadListener(downloadListener)
    }

    /**
     * Dessine le downloadButton correspondant aux parametres.
     */
    fun drawDownloadButton(
        origin: DownloadButtonViewModel.DownloadButtonOrigin,
        downloadButton: DownloadButton,
        downloadUpdate: DownloadUpdate,
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        offlinePlaylist: List<OcsPlayerContent>,
        isDownloadable: Boolean
        ) {
        // Reorders the arguments for the view model, which expects contentCategory before
        // downloadUpdate, and adds this activity and the holder.
        downloadButtonViewModel.drawDownloadButton(
            this,
            origin,
            downloadButton,
            contentCategory,
            downloadUpdate,
            ocsPlayerContent,
            offlinePlaylist,
            isDownloadable,
            uiLiveDataHolder
        )
    }

    /**
     * Télécharge l'épisode suivant de la saison
     */
    fun downloadNextEpisode(
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        offlinePlaylist: List<OcsPlayerContent>,
        startDownloadListener: StartDownloadListener
    ) {
        // Goes through the same path as a user-initiated download, with no device name and no
        // device id to replace; setting value requires the main thread, and the observer receives
        // it only once the activity is started.
        uiLiveDataHolder.startDownloadLiveData.value =
            UiLiveDataHolder.StartDownloadParameters(
                contentCategory,
                ocsPlayerContent,
                offlinePlaylist,
                null,
                null,
                startDownloadListener
            )
    }

    /**
     * Chooses the tablet constant when isTablet() is true, otherwise the phone constant, following
     * the same test used for orientation in onCreate.
     */
    private fun createPlatform() = if (isTablet()) Platforms.ANDROID_TABLET else Platforms.ANDROID_PHONE

}

package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity
import android.view.View

import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.ui.popups.Popup
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.messages.GetMessageUseCase
import fr.fenroren.ocs.core.domain.popups.GetNewDownloadNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.popups.SetNewDownloadNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.domain.profiles.SetLocaleDownloadMobileDataUseCase
import fr.fenroren.ocs.core.domain.screens.contents.IsContentAvailableUseCase
import fr.fenroren.ocs.core.models.MessageKey
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadPopupViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val popupFactory: PopupFactory,
    private val getNewDownloadNeverShowAgainUseCase: GetNewDownloadNeverShowAgainUseCase,
    private val setNewDownloadNeverShowAgainUseCase: SetNewDownloadNeverShowAgainUseCase,
    private val connectivityManager: ConnectivityManager,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    private val setLocaleDownloadMobileDataUseCase: SetLocaleDownloadMobileDataUseCase,
    private val logger: Logger,
    private val getMessageUseCase: GetMessageUseCase,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    /**
     * Uses the fully qualified class name, so log lines carry the package as well.
     */
    private val LOG_TAG: String = DownloadPopupViewModel::class.java.name
    private val RETRY_DOWNLOAD_DELAY = 1000L
    /**
     * Sentinel passed as the lookup default so a missing message can be told apart from a
     * configured one. A real message whose body equals this text would also show the built-in
     * string.
     */
    private val NO_MESSAGE = "NO_MESSAGE"
    /**
     * Fixed day/month/year pattern; the locale is read once, when the view model is created, not
     * each time a date is formatted.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Implemented by the screen so popup buttons can ask it to navigate without the view model
     * knowing about destinations.
     */
    interface NavigationListener {
        fun redirectToLoginDestination()
        fun redirectToMyDownloadsDestination()
    }

    /**
     * Returns at once; the popup is published later from mainScope, so callers cannot assume it is
     * visible when this returns.
     */
    fun showNewDownloadPopup(
        navigationListener: NavigationListener,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            showNewDownloadPopupCoroutine(navigationListener, uiLiveDataHolder)
        }
    }

    fun showMobileDataPermissionPopup(
        ocsDownloadSupervisor: OcsDownloadSupervisor,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            showMobileDataPermissionPopupCoroutine(ocsDownloadSupervisor, uiLiveDataHolder)
        }
    }

    /**
     * Unlike the other entry points, this sets the value directly instead of launching on
     * mainScope, so it takes effect on the caller's thread before returning.
     */
    fun showNoNetworkPopup(uiLiveDataHolder: UiLiveDataHolder) {
        // The popup is described as a generator rather than built here, because building it needs
        // an Activity, which only the observer has.
        uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
            override fun generate(activity: Activity): Popup {
                return popupFactory.createPopupInfo(
                    activity,
                    activity.getString(R.string.error_no_network_title),
                    activity.getString(R.string.error_no_network_message)
                )
            }
        }
    }

    fun showLimitMoviesReachedPopup(
        moviesCount: Int,
        navigationListener: NavigationListener,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            showLimitMoviesReachedPopupCoroutine(
                moviesCount,
                navigationListener,
                uiLiveDataHolder
            )
        }
    }

    fun showLimitSeriesReachedPopup(
        episodeCount: Int,
        navigationListener: NavigationListener,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            showLimitSeriesReachedPopupCoroutine(
                episodeCount,
                navigationListener,
                uiLiveDataHolder
            )
        }
    }

    fun showStoragePopup(
        freePercentBeforeDownload: Float,
        freePercentAfterDownload: Float,
        navigationListener: NavigationListener,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            showStoragePopupCoroutine(
                freePercentBeforeDownload,
                freePercentAfterDownload,
                navigationListener,
                uiLiveDataHolder
            )
        }
    }

    fun showDownloadFailedPopup(
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        offlinePlaylist: List<OcsPlayerContent>,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            showDownloadFailedPopupCoroutine(
                ocsPlayerContent,
                uiLiveDataHolder,
                contentCategory,
                offlinePlaylist
            )
        }
    }

    fun showLicenseExpiredPopup(
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        licenseEndDate: Long,
        contentAvailability: IsContentAvailableUseCase.ContentAvailability,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        // Only AVAILABLE offers renewal and deletion; NOT_AVAILABLE needs the licence end date,
        // and UNKNOWN shows a generic popup without either.
        when (contentAvailability) {
            IsContentAvailableUseCase.ContentAvailability.AVAILABLE -> showAvailableLicenseExpiredPopup(
                contentCategory,
                ocsPlayerContent,
                uiLiveDataHolder
            )
            IsContentAvailableUseCase.ContentAvailability.NOT_AVAILABLE -> showUnavailableLicenseExpiredPopup(
                licenseEndDate,
                uiLiveDataHolder
            )
            IsContentAvailableUseCase.ContentAvailability.UNKNOWN -> showDefaultLicenseExpiredPopup(
                uiLiveDataHolder
            )
        }
    }

    private fun showAvailableLicenseExpiredPopup(
        contentCategory: ContentCategory,
        ocsPlayerContent: OcsPlayerContent,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            // The message lookup runs off the main thread, and the popup is only published after
            // it returns.
            val errorMessage = withContext(Dispatchers.IO) {
                getMessageUseCase.execute(
                    MessageKey.PLAYER_DOWNLOAD_EXPIRED,
                    "",
                    NO_MESSAGE
                )
            }
            // Falls back to the default text when no message is configured for this key
            val popupGenerator = object : PopupGenerator {
                // Strings are resolved from the Activity passed to generate, so the generator
                // keeps no Activity of its own.
                override fun generate(activity: Activity): Popup =
                    popupFactory.createPopupConfirmation(
                        activity,
                        activity.getString(R.string.download_license_expired_title),
                        if (errorMessage.body == NO_MESSAGE) {
                            activity.getString(R.string.download_license_expired_message)
                        } else errorMessage.body,
                        activity.getString(R.string.download_renew_license),
                        View.OnClickListener {
                            // The popup does not renew anything itself; it hands the category and
                            // content to whoever observes this value.
                            uiLiveDataHolder.renewLicenseLiveData.value =
                                UiLiveDataHolder.RenewLicenseParameters(
                                    contentCategory,
                                    ocsPlayerContent
                                )
                        },
                        activity.getString(R.string.download_delete_program),
                        View.OnClickListener {
                            logger.d(
                                LOG_TAG,
                                "showLicenseExpiredPopup :: delete Download"
                            )
                            // Without a content id, the delete button only logs and does nothing
                            // else.
                            ocsPlayerContent.contentId?.let {
                                uiLiveDataHolder.deleteDownloadLiveData.value = it
                            }
                        }
                    )
            }
            // Assigned back on mainScope once the lookup is done, so observers see a finished
            // generator, never a partial one.
            uiLiveDataHolder.popupGeneratorLiveData.value = popupGenerator
        }
    }

    private fun showUnavailableLicenseExpiredPopup(
        licenseEndDate: Long,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            showUnavailableLicenseExpiredPopupCoroutine(licenseEndDate, uiLiveDataHolder)
        }
    }

    private fun showDefaultLicenseExpiredPopup(uiLiveDataHolder: UiLiveDataHolder) {
        mainScope.launch {
            showDefaultLicenseExpiredPopupCoroutine(uiLiveDataHolder)
        }
    }
}

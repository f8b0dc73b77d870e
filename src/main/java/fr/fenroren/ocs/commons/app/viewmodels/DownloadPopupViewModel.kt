/*
 * Turns download-related events into popups for the UI. Most public entry points launch a
 * coroutine on mainScope and pass this view model, plus the caller's arguments, to a task class or
 * helper function that builds the popup. showNoNetworkPopup instead sets a popup generator on the
 * UiLiveDataHolder directly and synchronously. showLicenseExpiredPopup picks one of three private
 * launchers according to the content's availability. The dependencies are internal, so same-module
 * code that receives this instance can read them.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Activity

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
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.core.tools.ConnectivityManager
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Three constructor arguments go only to AbstractViewModels; the rest are stored as internal
 * properties on this instance.
 */
class DownloadPopupViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    internal val popupFactory: PopupFactory,
    internal val getNewDownloadNeverShowAgainUseCase: GetNewDownloadNeverShowAgainUseCase,
    internal val setNewDownloadNeverShowAgainUseCase: SetNewDownloadNeverShowAgainUseCase,
    internal val connectivityManager: ConnectivityManager,
    internal val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    internal val setLocaleDownloadMobileDataUseCase: SetLocaleDownloadMobileDataUseCase,
    internal val logger: Logger,
    internal val getMessageUseCase: GetMessageUseCase,
    trackingManagerUtils: TrackingManagerUtils
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    internal val LOG_TAG: String = DownloadPopupViewModel::class.java.name
    internal val RETRY_DOWNLOAD_DELAY = 1000L
    internal val NO_MESSAGE = "NO_MESSAGE"
    /**
     * The pattern gives two-digit day, two-digit month and four-digit year, separated by slashes.
     * The locale is read once at construction, so a later change of the default locale does not
     * affect this formatter.
     */
    internal val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Implemented by the caller and passed through to the popup tasks, which can use it to send
     * the user to login or to their downloads.
     */
    interface NavigationListener {
        fun redirectToLoginDestination()
        fun redirectToMyDownloadsDestination()
    }

    fun showNewDownloadPopup(
        navigationListener: NavigationListener,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        // Returns at once; the popup task runs later as a coroutine in mainScope, so the caller
        // cannot tell when or whether the popup was produced.
        mainScope.launch {
            ShowNewDownloadPopup(this@DownloadPopupViewModel, navigationListener, uiLiveDataHolder).run()
        }
    }

    fun showMobileDataPermissionPopup(
        ocsDownloadSupervisor: OcsDownloadSupervisor,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        // The supervisor is handed to the task along with this view model and the holder.
        mainScope.launch {
            ShowMobileDataPermissionPopup(this@DownloadPopupViewModel, ocsDownloadSupervisor, uiLiveDataHolder).run()
        }
    }

    /**
     * Unlike the other entry points, this launches nothing and assigns the LiveData value
     * directly, so it must be called on the main thread, as LiveData's setValue requires.
     */
    fun showNoNetworkPopup(uiLiveDataHolder: UiLiveDataHolder) {
        uiLiveDataHolder.popupGeneratorLiveData.value = object : PopupGenerator {
            // Strings are resolved only when generate is called with an activity, so they follow
            // that activity's resources rather than those at the time of this call.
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
        // The count is forwarded unchanged; this view model is not passed explicitly, unlike the
        // series variant.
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
        // Same shape as the movies case, but the helper receives this view model as its first
        // argument.
        mainScope.launch {
            limitSeriesReachedPopup(
                this@DownloadPopupViewModel,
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
        // The two free-space percentages are forwarded as received, before then after, with no
        // check of their range or order here.
        mainScope.launch {
            showStoragePopup(
                this@DownloadPopupViewModel,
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
        // The helper takes the arguments in a different order from this method: content and holder
        // first, then category and playlist.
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
        // Each availability value selects a different launcher with a different argument set:
        // AVAILABLE needs the category and content, NOT_AVAILABLE needs only the end date, and
        // UNKNOWN needs only the holder. The arguments a branch does not use are ignored.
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
        // The task is built and run inside the coroutine, so its construction also happens on
        // mainScope.
        mainScope.launch {
            AvailableLicenseExpiredPopupTask(
                this@DownloadPopupViewModel,
                uiLiveDataHolder,
                contentCategory,
                ocsPlayerContent
            ).run()
        }
    }

    private fun showUnavailableLicenseExpiredPopup(
        licenseEndDate: Long,
        uiLiveDataHolder: UiLiveDataHolder
    ) {
        mainScope.launch {
            // Only the license end date and the holder reach this path.
            showUnavailableLicenseExpiredPopupCoroutine(licenseEndDate, uiLiveDataHolder)
        }
    }

    private fun showDefaultLicenseExpiredPopup(uiLiveDataHolder: UiLiveDataHolder) {
        mainScope.launch {
            // The fallback for an UNKNOWN availability gets no content details, only this view
            // model and the holder.
            DefaultLicenseExpiredPopupTask(this@DownloadPopupViewModel, uiLiveDataHolder).run()
        }
    }
}

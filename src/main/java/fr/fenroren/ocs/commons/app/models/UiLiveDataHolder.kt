/*
 * Groups the observable channels a view layer listens to for popups, banners, loading state,
 * download actions, selection checkboxes, tracking and review requests. Each channel is a
 * MutableLiveData that starts with no value, so observers get nothing until a producer sets or
 * posts one. Channels that need data carry one of the nested parameter classes, while simple
 * triggers carry a Boolean or a String. No channel is tied to another, so any order between them
 * is up to the callers.
 */
package fr.fenroren.ocs.commons.app.models

import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.ui.components.DownloadBottomSheetDialog
import fr.fenroren.ocs.commons.app.ui.components.DownloadBottomSheetDialogGenerator
import fr.fenroren.ocs.commons.app.ui.popups.PopupGenerator
import fr.fenroren.ocs.core.domain.screens.contents.IsContentAvailableUseCase
import fr.fenroren.ocs.core.models.OcsError
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.StartDownloadListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent

/**
 * Each argument defaults to a new, empty MutableLiveData, so two holders share no channel unless a
 * caller passes the same instance to both. The fields are val, so a channel can't be swapped after
 * construction; only its value changes.
 */
class UiLiveDataHolder(
    val popupGeneratorLiveData: MutableLiveData<PopupGenerator> = MutableLiveData(),
    val downloadBottomSheetDialogDialogLiveData: MutableLiveData<BottomSheetDialogParameters> = MutableLiveData(),
    val showLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val hideLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val finishActivityLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val redirectToLoginLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val myDownloadsDetailPopupDismissLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val showNewDownloadPopupLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val showNoNetworkPopupLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val showMobileDataPermissionPopupLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val showLimitMoviesReachedPopupLiveData: MutableLiveData<LimitMoviesPopupParameters> = MutableLiveData(),
    val showLimitSeriesReachedPopupLiveData: MutableLiveData<LimitSeriesPopupParameters> = MutableLiveData(),
    val showStoragePopupLiveData: MutableLiveData<StoragePopupParameters> = MutableLiveData(),
    val showDownloadFailedPopupLiveData: MutableLiveData<DownloadFailedPopupParameters> = MutableLiveData(),
    val showLicenseExpiredPopupLiveData: MutableLiveData<LicenseExpiredPopupParameters> = MutableLiveData(),
    val queueNetworkLostBannerLiveData: MutableLiveData<NetworkLostBannerParameters> = MutableLiveData(),
    val queueNetworkRecoveredBannerLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val queueMobileDataPermissionBannerLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val queueLimitMoviesBannerLiveData: MutableLiveData<LimitMoviesBannerParameters> = MutableLiveData(),
    val queueLimitSeriesBannerLiveData: MutableLiveData<LimitSeriesBannerParameters> = MutableLiveData(),
    val queueStorageBannerLiveData: MutableLiveData<StorageBannerParameters> = MutableLiveData(),
    val startDownloadLiveData: MutableLiveData<StartDownloadParameters> = MutableLiveData(),
    val launchDownloadLiveData: MutableLiveData<LaunchDownloadParameters> = MutableLiveData(),
    val deleteDownloadLiveData: MutableLiveData<String> = MutableLiveData(),
    val renewLicenseLiveData: MutableLiveData<RenewLicenseParameters> = MutableLiveData(),
    val removeModeLiveData: MutableLiveData<RemoveModeParameters> = MutableLiveData(),
    val downloadedContentLiveData: MutableLiveData<List<String>> = MutableLiveData(),
    val downloadedHeaderCheckboxLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val downloadedContentCheckboxLiveData: MutableLiveData<Boolean> = MutableLiveData(),
    val trackDownloadClickEventLiveData: MutableLiveData<String?> = MutableLiveData(),
    val trackErrorEventLiveData: MutableLiveData<ErrorTrackingParameters> = MutableLiveData(),
    val requestReviewLiveData: MutableLiveData<String?> = MutableLiveData()
) {
    // Puts the generator, the action list and the content into one value, so an observer gets all
    // three in a single emission.
    data class BottomSheetDialogParameters(
        val generator: DownloadBottomSheetDialogGenerator,
        val actions: List<DownloadBottomSheetDialog.Actions>,
        val ocsPlayerContent: OcsPlayerContent
    )

    // Holds only a count. The series and banner variants have the same shape but are separate
    // types, so each channel's payload type stays distinct.
    data class LimitMoviesPopupParameters(val moviesCount: Int)

    data class LimitSeriesPopupParameters(val seriesCount: Int)

    // Both Float values are stored as given, since this class checks no range.
    data class StoragePopupParameters(
        val freePercentBeforeDownload: Float,
        val freePercentAfterDownload: Float
    )

    // Its three fields match the first three of StartDownloadParameters: category, content and
    // offline playlist.
    data class DownloadFailedPopupParameters(
        val contentCategory: ContentCategory,
        val ocsPlayerContent: OcsPlayerContent,
        val offlinePlaylist: List<OcsPlayerContent>
    )

    // licenseEndTime is a bare Long, and this class fixes no unit for it.
    data class LicenseExpiredPopupParameters(
        val contentCategory: ContentCategory,
        val ocsPlayerContent: OcsPlayerContent,
        val licenseEndTime: Long,
        val contentAvailability: IsContentAvailableUseCase.ContentAvailability
    )

    data class NetworkLostBannerParameters(val useVibration: Boolean)

    data class LimitMoviesBannerParameters(val moviesCount: Int)

    data class LimitSeriesBannerParameters(val seriesCount: Int)

    data class StorageBannerParameters(
        val freePercentBeforeDownload: Float,
        val freePercentAfterDownload: Float
    )

    // The last three fields default to null, so a caller may pass only category, content and
    // playlist.
    data class StartDownloadParameters(
        val contentCategory: ContentCategory,
        val ocsPlayerContent: OcsPlayerContent,
        val offlinePlaylist: List<OcsPlayerContent>,
        val deviceName: String? = null,
        val deviceIdToReplace: String? = null,
        val startDownloadListener: StartDownloadListener? = null
    )

    // It has the same fields and defaults as StartDownloadParameters but is its own type. It can't
    // be posted to startDownloadLiveData, and it never equals a StartDownloadParameters value,
    // even with equal fields.
    data class LaunchDownloadParameters(
        val contentCategory: ContentCategory,
        val ocsPlayerContent: OcsPlayerContent,
        val offlinePlaylist: List<OcsPlayerContent>,
        val deviceName: String? = null,
        val deviceIdToReplace: String? = null,
        val startDownloadListener: StartDownloadListener? = null
    )

    data class RenewLicenseParameters(
        val contentCategory: ContentCategory,
        val ocsPlayerContent: OcsPlayerContent
    )

    // defaultContentId is nullable, so the mode can be switched without giving a content id.
    data class RemoveModeParameters(val isEnabled: Boolean, val defaultContentId: String?)

    // contentId is a var, so changing it after the value is posted changes what observers read and
    // what equals and hashCode return.
    data class ErrorTrackingParameters(val ocsError: OcsError, var contentId: String)
}

/*
 * Turns download states into the look and click action of a download button, and checks whether a
 * requested download may start. drawDownloadButton picks a draw routine from the DownloadStatus of
 * an update. Each routine paints the DownloadButton and replaces its click listener; that listener
 * answers by setting a value on the caller's UiLiveDataHolder rather than acting directly. A click
 * on a not-downloaded button posts a start request, puts the button in a loading look and stores a
 * pending listener. startDownload later runs the eligibility check off the main thread, then
 * publishes either launch parameters with warning banners or one refusal signal, and on refusal
 * resets the waiting button of the same content.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import fr.fenroren.ocs.core.commons.Constants
import android.app.Activity
import android.view.View
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.BottomSheetDialogParameters
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.DownloadFailedPopupParameters
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.LaunchDownloadParameters
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.LicenseExpiredPopupParameters
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.LimitMoviesBannerParameters
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.LimitSeriesBannerParameters
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.NetworkLostBannerParameters
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.RemoveModeParameters
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.StartDownloadParameters
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder.StorageBannerParameters
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.components.DownloadBottomSheetDialog
import fr.fenroren.ocs.commons.app.ui.components.DownloadBottomSheetDialogGenerator
import fr.fenroren.ocs.commons.app.ui.popups.PopupFactory
import fr.fenroren.ocs.commons.app.ui.views.AbstractActivity
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.downloads.CheckCanDownloadUseCase
import fr.fenroren.ocs.core.domain.downloads.CheckCanDownloadUseCase.CheckCanDownloadStatus
import fr.fenroren.ocs.core.domain.screens.contents.IsContentAvailableUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.StartDownloadListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent
import kotlin.math.roundToInt
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Between calls this view model keeps no view or activity except the pending listener; each draw
 * call receives the button, activity and holder it acts on.
 */
class DownloadButtonViewModel(
        appDispatchers: AppDispatchers,
        platforms: Platforms,
        private val checkCanDownloadUseCase: CheckCanDownloadUseCase,
        private val isContentAvailableUseCase: IsContentAvailableUseCase,
        private val logger: Logger,
        trackingManagerUtils: TrackingManagerUtils,
        private val popupFactory: PopupFactory
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {
    /**
     * The fully qualified class name, used as the tag for both debug log calls in this class.
     */
    private val LOG_TAG = DownloadButtonViewModel::class.java.name

    /**
     * Holds the pending request listener of the most recently clicked downloadable button. A new
     * click first resets the button still waiting; a refusal resets only its own content's button.
     */
    private var downloadButtonListener: DownloadButtonListener? = null

    /**
     * A callback tied to one button click. contentId lets startDownload tell whether a refusal
     * concerns the button that is waiting, and onDownloadRequestResponse puts that button back to
     * its not-downloaded look.
     */
    private interface DownloadButtonListener {
        val contentId: String?
        fun onDownloadRequestResponse()
    }

    /**
     * Resets the waiting button, if there is one, and then clears the field so the same listener
     * cannot run twice. With nothing pending it does nothing. It is called from a new click before
     * the new listener is stored, and from startDownload on a refusal.
     */
    fun notifyDownloadRequestResponded() {
        downloadButtonListener?.onDownloadRequestResponse()
        downloadButtonListener = null
    }

    /**
     * deviceName, deviceIdToReplace and startDownloadListener do not affect the check; they are
     * only copied into the launch parameters when the check returns OK.
     */
    fun startDownload(
            uiLiveDataHolder: UiLiveDataHolder,
            ocsDownloadSupervisor: OcsDownloadSupervisor,
            contentCategory: ContentCategory,
            ocsPlayerContent: OcsPlayerContent,
            offlinePlaylist: List<OcsPlayerContent>,
            deviceName: String? = null,
            deviceIdToReplace: String? = null,
            startDownloadListener: StartDownloadListener? = null,
    ) {
        // Runs in the main scope so the LiveData values below can be set directly. Only the check
        // goes to the IO scope, and await suspends the coroutine without blocking the main thread.
        mainScope.launch {
            val checkCanDownloadResult = ioScope.async {
                // The check receives the content's estimated size, so the storage percentages it
                // returns take this download into account.
                checkCanDownloadUseCase.execute(platforms, contentCategory, ocsPlayerContent.estimatedBytes, ocsDownloadSupervisor)
            }.await()

            logger.d(LOG_TAG, "startDownload :: checkCanDownloadResult status = ${checkCanDownloadResult.status}")
            // Only refusals reset the waiting button, and only when it belongs to this content, so
            // a request for content A does not clear a button waiting for content B. On OK the
            // listener is kept, and the button stays in its loading look until it is redrawn or
            // another click resets it.
            if (checkCanDownloadResult.status != CheckCanDownloadStatus.OK &&
                downloadButtonListener?.contentId == ocsPlayerContent.contentId) {
                notifyDownloadRequestResponded()
            }

            // Each check has exactly one outcome. OK publishes launch parameters plus any
            // warnings, while each KO status publishes one refusal signal and nothing is launched.
            when (checkCanDownloadResult.status) {
                CheckCanDownloadStatus.OK -> {
                    uiLiveDataHolder.launchDownloadLiveData.value = LaunchDownloadParameters(
                            contentCategory,
                            ocsPlayerContent,
                            offlinePlaylist,
                            deviceName,
                            deviceIdToReplace,
                            startDownloadListener
                    )

                    // These banners are warnings only, and the download has already been launched
                    // above. A count at or above the warning constant shows the current count,
                    // whereas the refusal branch further down shows the max-count constant.
                    if (checkCanDownloadResult.moviesCount >= Constants.DEFAULT_CONF_MOVIES_WARNING_COUNT) {
                        uiLiveDataHolder.queueLimitMoviesBannerLiveData.value = LimitMoviesBannerParameters(
                                checkCanDownloadResult.moviesCount
                        )
                    }
                    if (checkCanDownloadResult.seriesCount >= Constants.DEFAULT_CONF_SERIES_WARNING_COUNT) {
                        uiLiveDataHolder.queueLimitSeriesBannerLiveData.value = LimitSeriesBannerParameters(
                                checkCanDownloadResult.seriesCount
                        )

                    }
                    // Warns when at most 20% would stay free afterwards. For example, 30% before
                    // and 18% after queues a banner with (30, 18), while 21% after queues nothing.
                    if (checkCanDownloadResult.freePercentAfterDownload <= 20.0f) {
                        uiLiveDataHolder.queueStorageBannerLiveData.value = StorageBannerParameters(
                                checkCanDownloadResult.freePercentBeforeDownload,
                                checkCanDownloadResult.freePercentAfterDownload
                        )
                    }
                }

                CheckCanDownloadStatus.KO_UNAUTHENTICATED -> {
                    // Asks the screen to send the user to login; nothing is launched.
                    uiLiveDataHolder.redirectToLoginLiveData.value = true
                }

                CheckCanDownloadStatus.KO_NO_NETWORK -> {
                    uiLiveDataHolder.queueNetworkLostBannerLiveData.value = NetworkLostBannerParameters(
                            true
                    )
                }

                CheckCanDownloadStatus.KO_NO_SPACE -> {
                    // Reuses the storage banner and passes 0 as the after-download percentage, so
                    // 5% free now gives (5, 0).
                    uiLiveDataHolder.queueStorageBannerLiveData.value = StorageBannerParameters(
                            checkCanDownloadResult.freePercentBeforeDownload,
                            0.0f
                    )
                }

                CheckCanDownloadStatus.KO_LIMIT_MOVIES_REACHED -> {
                    // Shows the configured maximum, not the moviesCount from the result; the
                    // series branch below does the same with its own constant.
                    uiLiveDataHolder.queueLimitMoviesBannerLiveData.value = LimitMoviesBannerParameters(Constants.DEFAULT_CONF_MOVIES_MAX_COUNT)
                }

                CheckCanDownloadStatus.KO_LIMIT_SERIES_REACHED -> {
                    uiLiveDataHolder.queueLimitSeriesBannerLiveData.value = LimitSeriesBannerParameters(Constants.DEFAULT_CONF_SERIES_MAX_COUNT)
                }

                CheckCanDownloadStatus.KO_NO_MOBILE_DATA_PERMISSION -> {
                    uiLiveDataHolder.queueMobileDataPermissionBannerLiveData.value = true
                }
            }
        }
    }

    /**
     * Tells drawForCompleted where the button sits. Only UNITARY_FRAGMENT combined with unitary
     * content gets the delete confirmation popup; every other case enters remove mode.
     */
    enum class DownloadButtonOrigin {
        UNITARY_FRAGMENT,
        OTHER
    }

    /**
     * Must be called again for each DownloadUpdate. Every branch except NONE redraws the button
     * and swaps in a new click listener, so the click action matches the last drawn status. With
     * NONE, the previous look and listener stay in place.
     */
    fun drawDownloadButton(
            abstractActivity: AbstractActivity,
            origin: DownloadButtonOrigin,
            downloadButton: DownloadButton,
            contentCategory: ContentCategory,
            downloadUpdate: DownloadUpdate,
            ocsPlayerContent: OcsPlayerContent,
            offlinePlaylist: List<OcsPlayerContent>,
            isDownloadable: Boolean,
            uiLiveDataHolder: UiLiveDataHolder
    ) {
        logger.d(LOG_TAG, "drawDownloadButton :: status = ${downloadUpdate.status}")
        when (downloadUpdate.status) {
            DownloadStatus.NOT_DOWNLOADED -> {
                drawForNotDownloaded(uiLiveDataHolder, downloadButton, contentCategory, ocsPlayerContent, offlinePlaylist, isDownloadable)
            }
            DownloadStatus.DOWNLOADING -> {
                drawForDownloading(downloadButton, downloadUpdate, ocsPlayerContent, uiLiveDataHolder)
            }
            DownloadStatus.STOPPED -> {
                drawForStopped(downloadButton, downloadUpdate, ocsPlayerContent, uiLiveDataHolder)
            }
            DownloadStatus.QUEUED -> {
                drawForQueued(downloadButton, downloadUpdate, ocsPlayerContent, uiLiveDataHolder)
            }
            DownloadStatus.COMPLETED -> {
                drawForCompleted(abstractActivity, origin, downloadButton, ocsPlayerContent, uiLiveDataHolder)
            }
            DownloadStatus.FAILED -> {
                drawForFailed(downloadButton, downloadUpdate, contentCategory, ocsPlayerContent, offlinePlaylist, uiLiveDataHolder)
            }
            DownloadStatus.NO_CONNECTIVITY -> {
                drawForNoNetwork(downloadButton, downloadUpdate, uiLiveDataHolder)
            }
            DownloadStatus.NO_MOBILE_DATA_PERMISSION -> {
                drawForNoMobileDataPermission(downloadButton, downloadUpdate, uiLiveDataHolder)
            }
            DownloadStatus.LICENSE_EXPIRED -> {
                drawForLicenseExpired(downloadButton, downloadUpdate, contentCategory, ocsPlayerContent, uiLiveDataHolder)
            }
            // A download being removed is drawn and handled as not downloaded, so if it is
            // downloadable a click requests a new download.
            DownloadStatus.REMOVING -> {
                drawForNotDownloaded(uiLiveDataHolder, downloadButton, contentCategory, ocsPlayerContent, offlinePlaylist, isDownloadable)
            }
            // A missing license is drawn and handled like a failure, and its click opens the
            // download-failed popup.
            DownloadStatus.NO_LICENSE -> {
                drawForFailed(downloadButton, downloadUpdate, contentCategory, ocsPlayerContent, offlinePlaylist, uiLiveDataHolder)
            }
            // No status specified: nothing to draw.
            DownloadStatus.NONE -> {
            }
        }
    }

    /**
     * The offlinePlaylist from drawDownloadButton arrives here as contentList and goes into
     * StartDownloadParameters together with the clicked content.
     */
    private fun drawForNotDownloaded(
            uiLiveDataHolder: UiLiveDataHolder,
            downloadButton: DownloadButton,
            contentCategory: ContentCategory,
            content: OcsPlayerContent,
            contentList: List<OcsPlayerContent>,
            isDownloadable: Boolean
    ) {
        downloadButton.drawForNotDownloaded(isDownloadable)
        if (isDownloadable) {
            // A new listener object, and with it a fresh isClicked flag, is created on every draw,
            // so redrawing the button also re-arms it.
            downloadButton.setOnClickListener(object : View.OnClickListener {

                // Ignores further clicks until the download request has been answered
                var isClicked = false

                override fun onClick(view: View) {
                    if (!isClicked) {
                        isClicked = true
                        // The tracking event is posted before the start request, and both are
                        // keyed to this content.
                        uiLiveDataHolder.trackDownloadClickEventLiveData.value = content.contentId
                        uiLiveDataHolder.startDownloadLiveData.value = StartDownloadParameters(contentCategory, content, contentList)
                        notifyDownloadRequestResponded()
                        // The loading look stays until the stored listener runs, a new status
                        // redraws the button, or another button's click resets it.
                        downloadButton.drawForLoading()

                        // Set after the LiveData values are posted. Any listener still waiting
                        // from another button is invoked first, so that button leaves the loading state.
                        downloadButtonListener = object : DownloadButtonListener {
                            override val contentId = content.contentId
                            // Re-enables clicks and restores the not-downloaded look.
                            // isDownloadable is true here because this listener is only built in
                            // that branch.
                            override fun onDownloadRequestResponse() {
                                isClicked = false
                                downloadButton.drawForNotDownloaded(isDownloadable)
                            }
                        }
                    }
                }
            })
        } else {
            // Replaces any listener left from an earlier state with one that does nothing, so an
            // earlier action cannot fire on a non-downloadable button.
            downloadButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // empty
                }
            })
        }
    }

    private fun drawForFailed(
            downloadButton: DownloadButton,
            downloadUpdate: DownloadUpdate,
            contentCategory: ContentCategory,
            content: OcsPlayerContent,
            contentList: List<OcsPlayerContent>,
            uiLiveDataHolder: UiLiveDataHolder
    ) {
        // Rounds the percentage for display, so 42.5 shows 43.
        downloadButton.drawForError(downloadUpdate.percentDownloaded.roundToInt())
        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mainScope.launch {
                    // Carries the same category, content and playlist that a not-downloaded click
                    // posts.
                    uiLiveDataHolder.showDownloadFailedPopupLiveData.value = DownloadFailedPopupParameters(contentCategory, content, contentList)
                }
            }
        })
    }

    private fun drawForLicenseExpired(
            downloadButton: DownloadButton,
            downloadUpdate: DownloadUpdate,
            contentCategory: ContentCategory,
            content: OcsPlayerContent,
            uiLiveDataHolder: UiLiveDataHolder
    ) {
        downloadButton.drawForError(downloadUpdate.percentDownloaded.roundToInt())
        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mainScope.launch {
                    // Loading is shown while the availability lookup runs in the IO scope and
                    // hidden before the popup appears. The popup then receives the license end
                    // time and the lookup result.
                    uiLiveDataHolder.showLoadingLiveData.value = true
                    val isContentAvailable = ioScope.async {
                        // The lookup uses the detail link and content id from the update, not the
                        // content passed to this method.
                        isContentAvailableUseCase.execute(downloadUpdate.detailLink, downloadUpdate.contentId, platforms, "2.4.6")
                    }.await()
                    uiLiveDataHolder.hideLoadingLiveData.value = true
                    uiLiveDataHolder.showLicenseExpiredPopupLiveData.value = LicenseExpiredPopupParameters(contentCategory, content, downloadUpdate.licenseEndTime, isContentAvailable)
                }
            }
        })
    }

    private fun drawForNoNetwork(
            downloadButton: DownloadButton,
            downloadUpdate: DownloadUpdate,
            uiLiveDataHolder: UiLiveDataHolder
    ) {
        // The no-network and no-mobile-data states share the error look of a failure; only the
        // popup raised by their click differs.
        downloadButton.drawForError(downloadUpdate.percentDownloaded.roundToInt())
        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mainScope.launch {
                    uiLiveDataHolder.showNoNetworkPopupLiveData.value = true
                }
            }
        })

    }

    private fun drawForNoMobileDataPermission(
            downloadButton: DownloadButton,
            downloadUpdate: DownloadUpdate,
            uiLiveDataHolder: UiLiveDataHolder
    ) {
        downloadButton.drawForError(downloadUpdate.percentDownloaded.roundToInt())
        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mainScope.launch {
                    uiLiveDataHolder.showMobileDataPermissionPopupLiveData.value = true
                }
            }
        })
    }

    private fun drawForStopped(
            downloadButton: DownloadButton,
            downloadUpdate: DownloadUpdate,
            content: OcsPlayerContent,
            uiLiveDataHolder: UiLiveDataHolder
    ) {
        // The stopped sheet offers RESUME next to CANCEL, while the queued and downloading sheets
        // offer PAUSE instead.
        downloadButton.drawForStopped(downloadUpdate.percentDownloaded.roundToInt())

        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mainScope.launch {
                    uiLiveDataHolder.downloadBottomSheetDialogDialogLiveData.value = BottomSheetDialogParameters(
                            object : DownloadBottomSheetDialogGenerator {
                                // The dialog is built later from the activity the observer
                                // supplies, so the posted parameters hold no activity.
                                override fun generate(activity: Activity): DownloadBottomSheetDialog {
                                    return DownloadBottomSheetDialog(activity)
                                }
                            },
                            listOf(
                                    DownloadBottomSheetDialog.Actions.CANCEL,
                                    DownloadBottomSheetDialog.Actions.RESUME,
                            ),
                            content
                    )
                }
            }
        })
    }

    private fun drawForQueued(
            downloadButton: DownloadButton,
            downloadUpdate: DownloadUpdate,
            content: OcsPlayerContent,
            uiLiveDataHolder: UiLiveDataHolder
    ) {
        // Besides the percentage, the queued look shows the queue position and the count from the
        // update.
        downloadButton.drawForQueued(downloadUpdate.percentDownloaded.roundToInt(), downloadUpdate.position, downloadUpdate.count)

        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mainScope.launch {
                    uiLiveDataHolder.downloadBottomSheetDialogDialogLiveData.value = BottomSheetDialogParameters(
                            object : DownloadBottomSheetDialogGenerator {
                                override fun generate(activity: Activity): DownloadBottomSheetDialog {
                                    return DownloadBottomSheetDialog(activity)
                                }
                            },
                            listOf(
                                    DownloadBottomSheetDialog.Actions.CANCEL,
                                    DownloadBottomSheetDialog.Actions.PAUSE,
                            ),
                            content
                    )
                }
            }
        })
    }

    private fun drawForDownloading(
            downloadButton: DownloadButton,
            downloadUpdate: DownloadUpdate,
            content: OcsPlayerContent,
            uiLiveDataHolder: UiLiveDataHolder
    ) {
        // Unlike the other states, this truncates instead of rounding, so 99.7 shows 99 where they
        // would show 100.
        downloadButton.drawForDownloading(downloadUpdate.percentDownloaded.toInt())
        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mainScope.launch {
                    uiLiveDataHolder.downloadBottomSheetDialogDialogLiveData.value = BottomSheetDialogParameters(
                            object : DownloadBottomSheetDialogGenerator {
                                override fun generate(activity: Activity): DownloadBottomSheetDialog {
                                    return DownloadBottomSheetDialog(activity)
                                }
                            },
                            listOf(
                                    DownloadBottomSheetDialog.Actions.CANCEL,
                                    DownloadBottomSheetDialog.Actions.PAUSE,
                            ),
                            content
                    )
                }
            }
        })
    }

    private fun drawForCompleted(
            abstractActivity: AbstractActivity,
            downloadButtonOrigin: DownloadButtonOrigin,
            downloadButton: DownloadButton,
            content: OcsPlayerContent,
            uiLiveDataHolder: UiLiveDataHolder
    ) {
        downloadButton.drawForCompleted()
        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Both conditions are needed for the confirmation popup. Any other content type,
                // or unitary content reached from another origin, switches the screen to remove
                // mode for this content instead.
                if (content is UnitaryOcsPlayerContent
                        && downloadButtonOrigin == DownloadButtonOrigin.UNITARY_FRAGMENT
                ) {
                    popupFactory.createPopupConfirmation(
                            abstractActivity,
                            abstractActivity.getString(R.string.download_delete_popup_title),
                            abstractActivity.getString(R.string.download_delete_popup_description),
                            abstractActivity.getString(R.string.download_delete_popup_confirmation),
                            View.OnClickListener {
                                // Only the confirm action posts the delete request, and it is
                                // keyed by content id.
                                uiLiveDataHolder.deleteDownloadLiveData.value = content.contentId
                            },
                            abstractActivity.getString(R.string.common_cancel)
                    ).show()
                } else {
                    // true turns remove mode on and passes this content's id along with it.
                    uiLiveDataHolder.removeModeLiveData.value = RemoveModeParameters(true, content.contentId)
                }
            }
        })
    }
}

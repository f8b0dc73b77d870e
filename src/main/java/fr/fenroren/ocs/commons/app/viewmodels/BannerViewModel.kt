/*
 * Shows transient banners one at a time, keeping later requests in a first-in first-out queue
 * until the visible banner is hidden. Each public queueFor method builds an InternalRequest and
 * passes it to queueRequest. queueRequest draws it at once when no banner is visible, queues it
 * when one is visible, or replaces the current banner when the queue is empty and the request has
 * the same type. drawAndShowBanner asks BannerViewDrawer to build the banner and then shows it.
 * hideAndShowNextBanner hides the banner and, 300 ms later, shows the next queued request or
 * clears the visible state. The queue, the visibility flag and the current request are shared by
 * these steps, which run on the handler's thread.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import fr.fenroren.ocs.core.commons.Constants
import android.animation.Animator
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.commons.app.ui.components.BannerViewDrawer
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.models.Platforms
import java.util.LinkedList
import java.util.Queue

class BannerViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    private val bannerViewDrawer: BannerViewDrawer,
    private val logger: Logger,
    trackingManagerUtils: TrackingManagerUtils,
) : AbstractViewModels(appDispatchers, platforms, trackingManagerUtils) {

    companion object {
        private val LOG_TAG = BannerViewModel::class.java.name
    }

    /**
     * Holds requests that arrive while a banner is visible, and polls them in arrival order after
     * each hide.
     */
    private val queue: Queue<InternalRequest> = LinkedList()
    /**
     * Set to true in showBanner. It becomes false only when the delayed poll finds the queue
     * empty, so it stays true during the 300 ms gap after a hide.
     */
    private var isBannerVisible: Boolean = false
    /**
     * The request that was drawn most recently. queueRequest compares its type to spot a
     * replacement, and it is reset to null together with isBannerVisible.
     */
    private var currentInternalRequest: InternalRequest? = null

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds this
     * view model.
     */
    private val handler = Handler()

    /**
     * Drops the waiting requests and stops the timer animation of the banner being shown.
     */
    override fun onCleared() {
        super.onCleared()
        queue.clear()
        bannerViewDrawer.stopTimerAnimation()
    }

    /**
     * The caller chooses whether to vibrate. No right icon action is attached.
     */
    fun queueForNetworkLost(bannerListener: BannerListener, useVibration: Boolean) {
        queueRequest(
            InternalRequest(
                bannerListener = bannerListener,
                onRightIconClickListener = null,
                bannerType = BannerType.NETWORK_LOST,
                useVibration = useVibration
            )
        )
    }

    fun queueForNetworkRecovered(bannerListener: BannerListener) {
        queueRequest(
            InternalRequest(
                bannerListener = bannerListener,
                onRightIconClickListener = null,
                bannerType = BannerType.NETWORK_RECOVERED,
                useVibration = false
            )
        )
    }

    fun queueForMobileDataPermission(
        bannerListener: BannerListener,
        uiLiveDataHolder: UiLiveDataHolder,
    ) {
        queueRequest(
            InternalRequest(
                bannerListener = bannerListener,
                bannerType = BannerType.MOBILE_DATA_PERMISSION,
                onRightIconClickListener = {
                    uiLiveDataHolder.showMobileDataPermissionPopupLiveData.value = true
                },
                useVibration = true
            )
        )
    }

    /**
     * Vibrates only when the count equals the configured movie maximum. A count equal to
     * Constants.DEFAULT_CONF_MOVIES_MAX_COUNT vibrates, and any other count does not.
     */
    fun queueForLimitMovies(
        bannerListener: BannerListener,
        uiLiveDataHolder: UiLiveDataHolder,
        moviesCount: Int
    ) {
        queueRequest(
            InternalRequest(
                bannerListener = bannerListener,
                bannerType = BannerType.LIMIT_MOVIE,
                onRightIconClickListener = {
                    uiLiveDataHolder.showLimitMoviesReachedPopupLiveData.value =
                        UiLiveDataHolder.LimitMoviesPopupParameters(moviesCount)
                },
                useVibration = moviesCount == Constants.DEFAULT_CONF_MOVIES_MAX_COUNT,
                moviesCount = moviesCount
            )
        )
    }

    /**
     * Same rule as for movies, but compared against the configured series maximum.
     */
    fun queueForLimitSeries(
        bannerListener: BannerListener,
        uiLiveDataHolder: UiLiveDataHolder,
        seriesCount: Int
    ) {
        queueRequest(
            InternalRequest(
                bannerListener = bannerListener,
                bannerType = BannerType.LIMIT_SERIES,
                onRightIconClickListener = {
                    uiLiveDataHolder.showLimitSeriesReachedPopupLiveData.value =
                        UiLiveDataHolder.LimitSeriesPopupParameters(seriesCount)
                },
                useVibration = seriesCount == Constants.DEFAULT_CONF_SERIES_MAX_COUNT,
                seriesCount = seriesCount
            )
        )
    }

    /**
     * Vibrates when no space would be free after the download. For example, 0f or -3f vibrates and
     * 5f does not. The popup lambda captures both percentages.
     */
    fun queueForStorage(
        bannerListener: BannerListener,
        uiLiveDataHolder: UiLiveDataHolder,
        freePercentBeforeDownload: Float,
        freePercentAfterDownload: Float
    ) {
        queueRequest(
            InternalRequest(
                bannerListener = bannerListener,
                bannerType = BannerType.STORAGE,
                onRightIconClickListener = {
                    uiLiveDataHolder.showStoragePopupLiveData.value =
                        UiLiveDataHolder.StoragePopupParameters(
                            freePercentBeforeDownload, freePercentAfterDownload
                        )
                },
                useVibration = freePercentAfterDownload <= 0f,
                freePercentBeforeDownload = freePercentBeforeDownload,
                freePercentAfterDownload = freePercentAfterDownload
            )
        )
    }

    private fun queueRequest(request: InternalRequest) {
        // The replacement case applies only when nothing is waiting. With no current request the
        // type falls back to NONE, and no public method builds a NONE request, so the comparison
        // is then false. Example: a LIMIT_MOVIE banner is showing, the queue is empty and a new
        // LIMIT_MOVIE request arrives; the request is queued and the old banner is hidden, so the
        // new one is drawn 300 ms later.
        if (
            queue.isEmpty() &&
            (currentInternalRequest?.bannerType ?: BannerType.NONE) == request.bannerType
        ) {
            logger.d(LOG_TAG, "queueBannerRequest :: update current banner")

            /* Add the request to the queue which will be drawn
             * on hide current displayed banner
             */
            queue.offer(request)
            // Hides using the current request's layout, which is the banner actually on screen.
            currentInternalRequest?.let { hideAndShowNextBanner(it.bannerListener) }
            return
        }

        // Requests that arrive during the 300 ms gap after a hide also land here, because the flag
        // is still true.
        if (isBannerVisible) {
            logger.d(LOG_TAG, "queueBannerRequest :: put request in the queue")
            queue.offer(request)
        } else {
            logger.d(LOG_TAG, "queueBannerRequest :: show banner now")
            drawAndShowBanner(request)
        }
    }

    /**
     * Drawing comes first because the draw step fills transitionListener, which showBanner then
     * passes to the drawer. A NONE request draws nothing but is still recorded and shown.
     */
    private fun drawAndShowBanner(currentInternalRequest: InternalRequest) {
        when (currentInternalRequest.bannerType) {
            BannerType.NETWORK_LOST -> drawForNetworkLost(currentInternalRequest)
            BannerType.NETWORK_RECOVERED -> drawForNetworkRecovered(currentInternalRequest)
            BannerType.MOBILE_DATA_PERMISSION -> drawForMobileDataPermission(currentInternalRequest)
            BannerType.LIMIT_MOVIE -> drawForLimitMovie(currentInternalRequest)
            BannerType.LIMIT_SERIES -> drawForLimitSeries(currentInternalRequest)
            BannerType.STORAGE -> drawForStorage(currentInternalRequest)
            BannerType.NONE -> {
                // Nothing to do
            }
        }

        this.currentInternalRequest = currentInternalRequest
        showBanner(currentInternalRequest)
    }

    private fun drawForNetworkLost(request: InternalRequest) {
        val bannerListener = request.bannerListener
        request.transitionListener = bannerViewDrawer.drawForNetworkLost(
            bannerListener = bannerListener,
            onClickToHideListener = { hideAndShowNextBanner(bannerListener) },
            useVibration = request.useVibration
        )
    }

    /**
     * Unlike the other types, the drawer's return value is not stored here, so transitionListener
     * stays at its null default for this type.
     */
    private fun drawForNetworkRecovered(request: InternalRequest) {
        val bannerListener = request.bannerListener
        bannerViewDrawer.drawForNetworkRecovered(
            bannerListener = bannerListener,
            onClickToHideListener = { hideAndShowNextBanner(bannerListener) }
        )
    }

    private fun drawForMobileDataPermission(request: InternalRequest) {
        val bannerListener = request.bannerListener
        // The right icon forwards clicks to the request's listener. If that listener is null, the
        // click does nothing.
        request.transitionListener = bannerViewDrawer.drawForMobileDataPermission(
            bannerListener = bannerListener,
            onClickToHideListener = { hideAndShowNextBanner(bannerListener) },
            useVibration = request.useVibration,
            onRightIconClickListener = {
                request.onRightIconClickListener?.onClick(it)
            }
        )
    }

    private fun drawForLimitMovie(request: InternalRequest) {
        val bannerListener = request.bannerListener
        request.transitionListener = bannerViewDrawer.drawForLimitMovie(
            bannerListener = bannerListener,
            onClickToHideListener = { hideAndShowNextBanner(bannerListener) },
            moviesCount = request.moviesCount,
            useVibration = request.useVibration,
            onRightIconClickListener = {
                request.onRightIconClickListener?.onClick(it)
            }
        )
    }

    private fun drawForLimitSeries(request: InternalRequest) {
        val bannerListener = request.bannerListener
        request.transitionListener = bannerViewDrawer.drawForLimitSeries(
            bannerListener = bannerListener,
            onClickToHideListener = { hideAndShowNextBanner(bannerListener) },
            seriesCount = request.seriesCount,
            useVibration = request.useVibration,
            onRightIconClickListener = {
                request.onRightIconClickListener?.onClick(it)
            }
        )
    }

    private fun drawForStorage(request: InternalRequest) {
        val bannerListener = request.bannerListener
        request.transitionListener = bannerViewDrawer.drawForStorage(
            bannerListener = bannerListener,
            onClickToHideListener = { hideAndShowNextBanner(bannerListener) },
            freePercentBeforeDownload = request.freePercentBeforeDownload,
            freePercentAfterDownload = request.freePercentAfterDownload,
            useVibration = request.useVibration,
            onRightIconClickListener = {
                request.onRightIconClickListener?.onClick(it)
            }
        )
    }

    /**
     * The flag is set before the drawer call, and the timer animation restarts for every banner
     * shown.
     */
    private fun showBanner(request: InternalRequest) {
        isBannerVisible = true

        val bannerListener = request.bannerListener
        bannerViewDrawer.showBanner(bannerListener.bannerLayout, request.transitionListener)
        bannerViewDrawer.startTimerAnimation()
    }

    /**
     * Called by the hide click of every drawn banner and by the replacement case in queueRequest.
     */
    private fun hideAndShowNextBanner(bannerListener: BannerListener) {
        bannerViewDrawer.hideBanner(bannerListener.bannerLayout)

        // Cancel any pending switch to the next banner
        handler.removeCallbacksAndMessages(null)

        // After 300 ms the next queued request is drawn. If the queue is empty, the state goes
        // back to idle so the next request is drawn at once.
        handler.postDelayed({
            // Show the next request
            queue.poll()?.let { request ->
                drawAndShowBanner(request)
            } ?: run {
                isBannerVisible = false
                currentInternalRequest = null
            }
        }, 300L)

        // The timer stops as soon as the hide starts, before the delayed switch runs.
        bannerViewDrawer.stopTimerAnimation()
    }

    /**
     * NONE is used only as the fallback when there is no current request, and it draws nothing.
     */
    private enum class BannerType { NETWORK_LOST, NETWORK_RECOVERED, MOBILE_DATA_PERMISSION, LIMIT_MOVIE, LIMIT_SERIES, STORAGE, NONE }

    /**
     * Only the fields that match bannerType are filled in; the rest keep their zero defaults.
     * transitionListener is set later by the draw step.
     */
    private data class InternalRequest(
        val bannerListener: BannerListener,
        val bannerType: BannerType,
        val onRightIconClickListener: View.OnClickListener?,
        val useVibration: Boolean,
        var moviesCount: Int = 0,
        var seriesCount: Int = 0,
        var freePercentBeforeDownload: Float = 0f,
        var freePercentAfterDownload: Float = 0f,
        var transitionListener: Animator.AnimatorListener? = null
    )

    /**
     * Gives the drawer the layout in which the banner is shown and hidden.
     */
    interface BannerListener {
        val bannerLayout: ViewGroup
    }
}

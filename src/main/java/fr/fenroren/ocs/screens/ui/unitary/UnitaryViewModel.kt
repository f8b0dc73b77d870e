/*
 * Loads a single-content detail page and its download state for a screen. The page cached in
 * ContentPageParameterSingleton is reused when its content id appears in the Bundle's detail link.
 * Otherwise the page is fetched once, cached, and checked again. Bookmark position and favourite
 * flag are refreshed on ioScope before the page is posted to unitaryPageLiveData. Download state
 * reaches observers in two ways: a one-off snapshot from OcsDownloadSupervisor, and a single
 * memoized DownloadListener that skips update lists equal to the last one posted.
 */
package fr.fenroren.ocs.screens.ui.unitary

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForUnitaryUseCase
import fr.fenroren.ocs.core.domain.player.converters.UnitaryOcsPlayerContentConverter
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.models.ContentUseCasesHolder
import fr.fenroren.ocs.screens.ui.AbstractContentDetailViewModel

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UnitaryViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    logger: Logger,
    private val fetchContentDestinationUseCase: FetchContentDestinationUseCase,
    private val contentPageParameterSingleton: ContentPageParameterSingleton,
    private val createPlaylistForUnitaryUseCase: CreatePlaylistForUnitaryUseCase,
    private val unitaryOcsPlayerContentConverter: UnitaryOcsPlayerContentConverter,
    private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase,
    private val getFavouriteBookmarkUseCase: GetFavouriteBookmarkUseCase,
    trackingManagerUtils: TrackingManagerUtils,
    airshipManager: AirshipManager,
) : AbstractContentDetailViewModel(
    appDispatchers,
    platforms,
    logger,
    trackingManagerUtils,
    airshipManager
) {
    /**
     * Memoized by createDownloadListener and read back by getCreatedDownloadListener; stays null
     * until the first createDownloadListener call.
     */
    private var downloadListener: DownloadListener? = null
    private val LOG_TAG: String = UnitaryViewModel::class.java.name

    private val _unitaryPageLiveData = MutableLiveData<FetchUnitaryPageResult>()
    val unitaryPageLiveData: LiveData<FetchUnitaryPageResult> = _unitaryPageLiveData
    private val _downloadStatusLiveData = MutableLiveData<GetDownloadStatusResult>()
    val downloadStatusLiveData: LiveData<GetDownloadStatusResult> = _downloadStatusLiveData
    private val _downloadUpdateListLiveData = MutableLiveData<DownloadUpdateListResult>()
    val downloadUpdateListLiveData: LiveData<DownloadUpdateListResult> =
        _downloadUpdateListLiveData
    /**
     * Last list posted by the listener. Because it starts empty, an empty first update list is
     * never posted.
     */
    private var lastDownloadUpdates: List<DownloadUpdate> = listOf()

    fun initLivedatas(
        destinationExtra: Bundle,
        contentUseCasesHolder: ContentUseCasesHolder
    ) {
        // The base LiveData setup runs to completion before the page is shown, because both calls
        // run in the same coroutine.
        mainScope.launch {
            super.initLivedatas(
                contentUseCasesHolder.getAuthStatusUseCase,
                contentUseCasesHolder.putUnsyncBookmarksUseCase,
                contentUseCasesHolder.getCsaIconsHolderUseCase,
                contentUseCasesHolder.getHighRightIconsHolderUseCase,
                contentUseCasesHolder.getHighLeftIconsHolderUseCase
            )
            // Passing true allows one network fetch if the cached page does not match the link.
            showCachedUnitaryPage(destinationExtra, fetchIfMismatch = true)
        }
    }

    /**
     * fetchUnitaryPage calls back here with fetchIfMismatch false, so each call from initLivedatas
     * fetches at most once. If the fetched page still does not match, the retry error is posted
     * instead of fetching again.
     */
    private fun showCachedUnitaryPage(destinationExtra: Bundle, fetchIfMismatch: Boolean) {
        mainScope.launch {
            val currentCachedContentPage = contentPageParameterSingleton.contentPage

            val currentDetailLink =
                destinationExtra.getString(Destination.HomePageDestination.EXTRA_DETAIL_LINK, "")
            // The cached page is only shown when it belongs to the requested detail link
            if (currentCachedContentPage is ContentPage.UnitaryPage &&
                currentDetailLink.contains(currentCachedContentPage.content.id)
            ) {
                // Awaited so the posted page already carries the refreshed bookmark values. The
                // cached page object is changed in place, so any other holder of it sees the same
                // values.
                ioScope.async {
                    updateBookmarksValues(currentCachedContentPage)
                }.await()
                _unitaryPageLiveData.value =
                    FetchUnitaryPageResult(
                        destinationExtra,
                        currentCachedContentPage
                    )
            } else if (fetchIfMismatch) {
                fetchUnitaryPage(destinationExtra)
            } else {
                logger.e(LOG_TAG, "showCachedUnitaryPage::error type mismatch $currentDetailLink")
                // The original Bundle is posted so the screen can retry with the same destination.
                _errorWithRetryBundleLiveData.value = destinationExtra
            }
        }
    }

    /**
     * Position is replaced only on Output.Success, so a failed lookup keeps the page's existing
     * position. The favourite flag is always overwritten with the use case result.
     */
    private suspend fun updateBookmarksValues(unitaryPage: ContentPage.UnitaryPage) {
        val unitaryId = unitaryPage.content.id
        val getPlayerPositionResult = getPlayerBookmarkUseCase.execute(unitaryId)
        if (getPlayerPositionResult is Output.Success) {
            unitaryPage.content.position = getPlayerPositionResult.result.position
        }
        unitaryPage.content.favourite = getFavouriteBookmarkUseCase.execute(unitaryId)
    }

    private fun fetchUnitaryPage(destinationExtra: Bundle) {
        mainScope.launch {
            val currentDetailLink =
                destinationExtra.getString(Destination.HomePageDestination.EXTRA_DETAIL_LINK, "")
            // The fetch runs on ioScope and is awaited, so the result checks and LiveData writes
            // below happen in the mainScope coroutine.
            val fetchContentDestinationResult = ioScope.async {
                fetchContentDestinationUseCase.execute(
                    currentDetailLink, platforms, "2.4.6"
                )
            }.await()

            if (fetchContentDestinationResult is Output.Success) {
                // Only unitary pages are stored in the singleton. Any other page type leaves the
                // previously cached page untouched and posts the retry error.
                if (fetchContentDestinationResult.result.contentPage is ContentPage.UnitaryPage) {
                    contentPageParameterSingleton.contentPage =
                        fetchContentDestinationResult.result.contentPage
                    // Goes back through the cache path so the id check and bookmark refresh also
                    // apply to freshly fetched pages.
                    showCachedUnitaryPage(destinationExtra, fetchIfMismatch = false)
                } else {
                    logger.e(LOG_TAG, "fetchUnitaryPage::error type mismatch $currentDetailLink")
                    _errorWithRetryBundleLiveData.value = destinationExtra
                }
            } else if (fetchContentDestinationResult is Output.Error) {
                logger.e(LOG_TAG, "fetchUnitaryPage::error when fetch series $currentDetailLink")
                _errorWithRetryBundleLiveData.value = destinationExtra
            }
        }
    }

    /**
     * Posts a one-off download snapshot. Player content is built in the mainScope coroutine; only
     * the supervisor query runs on ioScope.
     */
    fun initDownloadUpdate(
        destinationExtra: Bundle,
        unitaryPage: ContentPage.UnitaryPage,
        ocsDownloadSupervisor: OcsDownloadSupervisor
    ) {
        mainScope.launch {
            val currentDetailLink =
                destinationExtra.getString(Destination.HomePageDestination.EXTRA_DETAIL_LINK, "")
            val ocsPlayerContent = convertToOcsPlayerContent(destinationExtra, unitaryPage.content)

            val downloadUpdate = ioScope.async {
                val contentId = unitaryPage.content.id
                ocsDownloadSupervisor.getInitialDownloadUpdate(contentId, currentDetailLink)
            }.await()

            _downloadStatusLiveData.value =
                GetDownloadStatusResult(
                    downloadUpdate,
                    ocsPlayerContent,
                    unitaryPage.contentCategory,
                    unitaryPage.content.canBeDownloaded()
                )
        }
    }

    /**
     * Uses the first item of the unitary playlist. getOrNull(0) yields null for an empty playlist,
     * and the converter then builds the content from the same detail link.
     */
    private fun convertToOcsPlayerContent(
        destinationExtra: Bundle,
        unitaryContent: UnitaryContent
    ): OcsPlayerContent {
        val currentDetailLink = destinationExtra.getString(
            Destination.HomePageDestination.EXTRA_DETAIL_LINK, ""
        )
        val createPlaylistForUnitaryContent =
            createPlaylistForUnitaryUseCase.execute(unitaryContent, currentDetailLink).playlist.getOrNull(0)
        return createPlaylistForUnitaryContent ?: unitaryOcsPlayerContentConverter
            .convertToPlayerContent(unitaryContent, currentDetailLink)
    }

    /**
     * Memoized: only the first call builds a listener. Later calls return that same instance and
     * ignore their arguments, so its player content, category and downloadable flag come from the
     * first call's page.
     */
    fun createDownloadListener(
        destinationExtra: Bundle,
        unitaryPage: ContentPage.UnitaryPage
    ): DownloadListener {
        return downloadListener ?: let {
            val ocsPlayerContent = convertToOcsPlayerContent(destinationExtra, unitaryPage.content)

            val newDownloadListener = object : DownloadListener {
                override fun onDownloadChanged(updates: List<DownloadUpdate>) {
                    // Delivery is moved onto mainScope, where both the comparison and the update
                    // of lastDownloadUpdates take place.
                    mainScope.launch {
                        // Uses list equality, so an update list equal to the last one posted does
                        // not trigger a new LiveData value.
                        if (updates != lastDownloadUpdates) {
                            lastDownloadUpdates = updates
                            _downloadUpdateListLiveData.value =
                                DownloadUpdateListResult(
                                    updates,
                                    ocsPlayerContent,
                                    unitaryPage.contentCategory,
                                    unitaryPage.content.canBeDownloaded()
                                )
                        }
                    }
                }
            }
            downloadListener = newDownloadListener
            newDownloadListener
        }
    }

    /**
     * Gives callers the listener without creating one; returns null if createDownloadListener was
     * never called.
     */
    fun getCreatedDownloadListener(): DownloadListener? = downloadListener

    fun trackContentPageScreenView(contentId: String) {
        // The page name comes from String.format on the program-details pattern with the content
        // id. PARENT_ID is always the fixed text "undefined".
        val properties = TrackingBundle().apply {
            putString(
                TrackingConstants.TrackingVarName.PAGE.value,
                String.format(
                    TrackingConstants.PageName.PROGRAM_DETAILS_PATTERN.value,
                    contentId
                )
            )
            putString(TrackingConstants.TrackingVarName.CONTENT_ID.value, contentId)
            putString(TrackingConstants.TrackingVarName.PARENT_ID.value, "undefined")
        }
        sendScreenTracking(properties)
    }

    /**
     * Keeps the originating Bundle next to the page, so observers can read the destination extras
     * that produced it.
     */
    data class FetchUnitaryPageResult(
        val destinationExtra: Bundle,
        val unitaryPage: ContentPage.UnitaryPage
    )

    /**
     * isDownloadable is read from canBeDownloaded when the result is built, not when the observer
     * reacts.
     */
    data class GetDownloadStatusResult(
        val downloadUpdate: DownloadUpdate,
        val ocsPlayerContent: OcsPlayerContent,
        val contentCategory: ContentCategory,
        val isDownloadable: Boolean
    )

    /**
     * Same shape as GetDownloadStatusResult, but carries every update delivered by the listener
     * instead of the single initial one.
     */
    data class DownloadUpdateListResult(
        val downloadUpdateList: List<DownloadUpdate>,
        val ocsPlayerContent: OcsPlayerContent,
        val contentCategory: ContentCategory,
        val isDownloadable: Boolean
    )
}

/*
 * Drives the detail screen for one downloaded series by loading that series' download header from
 * the download supervisor and publishing it, plus a flat row list, through LiveData. The row list
 * holds season headers, then episodes with their bookmark positions, then a footer. Each entry
 * point launches in mainScope and awaits ioScope work for supervisor and bookmark reads, so every
 * LiveData write happens in mainScope. A single stored DownloadListener drops repeated update
 * lists and turns REMOVING updates into deleted-id events, skipping ids already removed through
 * remove mode; it forwards all other updates as they are. onDownloadAdded re-reads the headers to
 * emit a newly added episode, and trackDownloadEvent sends analytics through the base class.
 */
package fr.fenroren.ocs.screens.ui.mydownloads

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.EventCategory
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.Events
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.PageName
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader.SerializedDownloadHeader
import fr.fenroren.ocs.screens.ui.AbstractContentDetailViewModel
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import fr.fenroren.ocs.screens.ui.mydownloads.models.SerializedDownloadHeaderCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MyDownloadsDetailViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    logger: Logger,
    private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase,
    trackingManagerUtils: TrackingManagerUtils,
    airshipManager: AirshipManager
) : AbstractContentDetailViewModel(
    appDispatchers, platforms, logger, trackingManagerUtils, airshipManager
) {

    /**
     * One row of the detail list with its playback position; season and footer rows always carry
     * 0f, and episodes carry their bookmark position or 0f when the bookmark lookup fails.
     */
    data class DownloadContentResult(val downloadContent: DownloadContent, val episodePosition: Float)
    data class DownloadContentResultWrapper(val downloadContentResultsList: List<DownloadContentResult>, val serializedDownloadHeaderCache: SerializedDownloadHeaderCache)
    /**
     * Rows to insert for a new download: a season row first when the added episode opens a season,
     * then the episode row.
     */
    data class AddedDownload(val seriesId: String, val contentId: String, val episodeDownloadContent: DownloadContent.EpisodeDownloadContent, val newDownloadContentResultsList: List<DownloadContentResult>)

    /**
     * Set on the first createDownloadListener call; every later call returns this same instance.
     */
    private var downloadListener: DownloadListener? = null
    /**
     * Last update list handled by the listener; a new list equal to it is ignored, so repeated
     * identical batches don't re-emit.
     */
    private var lastDownloadUpdatesList: List<DownloadUpdate>? = null
    private val _downloadsUpdatesLiveData = MutableLiveData<List<DownloadUpdate>>()
    val downloadsUpdatesLiveData: LiveData<List<DownloadUpdate>> = _downloadsUpdatesLiveData

    private val _downloadsHeaderResultLiveData = MutableLiveData<MyDownloadsViewModel.DownloadHeaderResult>()
    val downloadsHeaderResultLiveData: LiveData<MyDownloadsViewModel.DownloadHeaderResult> = _downloadsHeaderResultLiveData

    private val _downloadsContentResultWrapperLiveData = MutableLiveData<DownloadContentResultWrapper>()
    val downloadsContentResultWrapperLiveData: LiveData<DownloadContentResultWrapper> = _downloadsContentResultWrapperLiveData

    private val _deletedIdsLiveData = MutableLiveData<List<String>>()
    val deletedIdsLiveData: LiveData<List<String>> = _deletedIdsLiveData

    private val _addedDownloadLiveData = MutableLiveData<AddedDownload>()
    val addedDownloadLiveData: LiveData<AddedDownload> = _addedDownloadLiveData

    private val _loadingLiveData = MutableLiveData<Boolean>()
    val loadingLiveData: LiveData<Boolean> = _loadingLiveData

    /**
     * Ids the screen already removed itself in remove mode; a matching REMOVING update is
     * swallowed once, and the id is then dropped from this list.
     */
    private val removedDownloadIdsFromRemoveMode = mutableListOf<String>()


    fun getIoCoroutineScope(): CoroutineScope {
        return ioScope
    }

    fun getMainCoroutineScope(): CoroutineScope {
        return mainScope
    }

    /**
     * Renders from a header already in hand without querying the supervisor; the header result is
     * set at once, while the content rows arrive later from a launched coroutine.
     */
    fun showCachedDownloadHeader(
        serializedDownloadHeader: SerializedDownloadHeader,
        ongoingDownloadCache: OngoingDownloadCache) {
        initDownloadHeaderResult(serializedDownloadHeader)
        initDownloadContentResults(serializedDownloadHeader, ongoingDownloadCache)
    }

    /**
     * Loading is true for the lookup only; when no header matches seriesId, nothing but the two
     * loading values is emitted.
     */
    fun initLiveData(seriesId: String, ocsDownloadSupervisor: OcsDownloadSupervisor, ongoingDownloadCache: OngoingDownloadCache) {
        mainScope.launch {
            _loadingLiveData.value = true
            // The cast cannot fail because the predicate already checks the type; firstOrNull
            // gives null when no header matches.
            val seriesHeader = ioScope.async {
                ocsDownloadSupervisor.getSeriesDownloadsHeaders(seriesId)
            }.await().firstOrNull {
                it is SerializedDownloadHeader && it.seriesId == seriesId
            } as SerializedDownloadHeader?
            if (seriesHeader != null) {
                // Seeds the ongoing cache with each episode's initial state before building rows,
                // since the episode list below is read through that cache.
                ongoingDownloadCache.onDownloadUpdates(seriesHeader.episodes.map { it.initialDownloadUpdate })
                initDownloadHeaderResult(seriesHeader)
                initDownloadContentResults(seriesHeader, ongoingDownloadCache)
            }
            _loadingLiveData.value = false
        }
    }

    private fun initDownloadHeaderResult(serializedDownloadHeader: SerializedDownloadHeader) {
        val downloadHeaderResult = MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult(
                SerializedDownloadHeaderCache(
                    serializedDownloadHeader, getPlayerBookmarkUseCase
                )
            )
        _downloadsHeaderResultLiveData.value = downloadHeaderResult
    }

    /**
     * Builds the rows in the order the cache returns episodes, then emits them together with a
     * fresh header cache.
     */
    private fun initDownloadContentResults(serializedDownloadHeader: SerializedDownloadHeader, ongoingDownloadCache: OngoingDownloadCache) {
        mainScope.launch {
            val downloadContentResultsList = mutableListOf<DownloadContentResult>()
            val serializedDownloadHeaderCache = SerializedDownloadHeaderCache(
                serializedDownloadHeader, getPlayerBookmarkUseCase
            )
            // -1 forces a season row before the first episode; a row is added whenever the season
            // differs from the previous episode's, so seasons 1,1,2,1 give S1,E,E,S2,E,S1,E.
            var lastSeasonNumber = -1
            for (episodeDownloadContent in serializedDownloadHeaderCache.getEpisodeDownloadContentsList(ongoingDownloadCache)) {
                if (lastSeasonNumber != episodeDownloadContent.seasonNumber) {
                    lastSeasonNumber = episodeDownloadContent.seasonNumber
                    downloadContentResultsList.add(DownloadContentResult(DownloadContent.SeasonDownloadContent(
                        episodeDownloadContent.seasonNumber,
                        episodeDownloadContent.contentCategory
                    ), 0f
                    ))
                }

                // Bookmarks are read one episode at a time, each awaited before the next row is
                // added, which keeps rows in order; a non-Success result gives 0f.
                val episodePosition = ioScope.async {
                    val bookmarkResult = getPlayerBookmarkUseCase.execute(episodeDownloadContent.episodeId)
                    if (bookmarkResult is Output.Success) bookmarkResult.result.position else 0f
                }.await()
                downloadContentResultsList.add(DownloadContentResult(episodeDownloadContent, episodePosition))
            }
            // The footer is added only when there is at least one row; its link comes from the
            // first player content, or an empty string when there is none.
            if (downloadContentResultsList.isNotEmpty()) {
                val detailLink = serializedDownloadHeader.ocsPlayerContentsList.getOrNull(0)?.detailLink.orEmpty()
                downloadContentResultsList.add(DownloadContentResult(DownloadContent.FooterDownloadContent(detailLink), 0f))
            }
            // Emitted even when the list is empty, so observers still receive a result.
            _downloadsContentResultWrapperLiveData.value = DownloadContentResultWrapper(downloadContentResultsList,
                serializedDownloadHeaderCache
            )
        }
    }

    /**
     * Returns the stored listener if one exists; otherwise creates one and stores it through also.
     */
    fun createDownloadListener(): DownloadListener {
        return this.downloadListener
            ?: object : DownloadListener {
                override fun onDownloadChanged(updates: List<DownloadUpdate>) {
                    // Work runs in mainScope, so the comparison, the shared lists and the LiveData
                    // writes are all handled there.
                    mainScope.launch {
                        if (updates != lastDownloadUpdatesList) {
                            lastDownloadUpdatesList = updates
                            // Any REMOVING entry diverts the whole batch: non-removing updates in
                            // the same list are not forwarded to downloadsUpdatesLiveData.
                            val downloadUpdatesAreRemoving = updates.filter {
                                it.status == DownloadStatus.REMOVING
                            }
                            if (downloadUpdatesAreRemoving.isNotEmpty()) {
                                val removingIds = downloadUpdatesAreRemoving.map { it.contentId }
                                val removedIdsList = removingIds.toMutableList()
                                // Example: REMOVING ids [a, b] with remove mode holding [a] emits
                                // [b] and clears a; if every removing id was in remove mode,
                                // nothing is emitted.
                                removedIdsList.removeAll(removedDownloadIdsFromRemoveMode)
                                removedDownloadIdsFromRemoveMode.removeAll(removingIds)
                                if (removedIdsList.isNotEmpty()) {
                                    _deletedIdsLiveData.value = removedIdsList
                                }
                                return@launch
                            }
                            _downloadsUpdatesLiveData.value = updates
                        }
                    }
                }
            }.also { downloadListener = it }
    }

    /**
     * Loading is true while the header is re-read; if the series header or the episode with
     * contentId is not found, only the loading values are emitted.
     */
    fun onDownloadAdded(seriesId: String, contentId: String, ocsDownloadSupervisor: OcsDownloadSupervisor) {
        mainScope.launch {
            _loadingLiveData.value = true
            val addedDownloadList = mutableListOf<DownloadContentResult>()
            ioScope.async {
                // Wait briefly before reading the series headers
                delay(500)
                // The await yields null unless both the series header and the episode with
                // contentId are found.
                val seriesHeader = ocsDownloadSupervisor.getSeriesDownloadsHeaders(seriesId)
                    .firstOrNull { it is SerializedDownloadHeader && it.seriesId == seriesId } as SerializedDownloadHeader?
                val addedEpisode = seriesHeader?.episodes?.firstOrNull { it.episodeId == contentId }
                addedEpisode
            }.await()?.let { addedEpisode ->
                if (addedEpisode.episodeNumber == 1 && addedEpisode.seasonNumber > 0) {
                    addedDownloadList.add(DownloadContentResult(DownloadContent.SeasonDownloadContent(
                        addedEpisode.seasonNumber,
                        addedEpisode.contentCategory
                    ), 0f
                    ))
                }

                // Same bookmark rule as the full list: a non-Success result gives 0f.
                val episodePosition = ioScope.async {
                    val bookmarkResult = getPlayerBookmarkUseCase.execute(contentId)
                    if (bookmarkResult is Output.Success) bookmarkResult.result.position else 0f
                }.await()
                addedDownloadList.add(DownloadContentResult(addedEpisode, episodePosition))

                // Carries both the episode and the rows built above, so the observer can insert
                // them next to the series' other rows.
                _addedDownloadLiveData.value = AddedDownload(seriesId, contentId, addedEpisode, addedDownloadList)
            }
            _loadingLiveData.value = false
        }
    }

    /**
     * Null until createDownloadListener has been called; this never creates a listener itself.
     */
    fun getCreatedDownloadListener(): DownloadListener? {
        return downloadListener
    }

    /**
     * Ids accumulate here until a REMOVING update for them consumes them in the listener.
     */
    fun setRemovedDownloadIdsFromRemoveMode(removedDownloadIdsList: List<String>) {
        removedDownloadIdsFromRemoveMode.addAll(removedDownloadIdsList)
    }

    /**
     * contentId fills both the content id and the event label, and the parent id is always the
     * literal "undefined".
     */
    fun trackDownloadEvent(contentId: String, action: String) {
        super.sendEventTracking(
            TrackingBundle().apply {
                putString(
                    TrackingVarName.EVENT.value,
                    Events.MY_OCS_DOWNLOADS.value
                )
                putString(
                    TrackingVarName.PAGE.value,
                    PageName.MY_OCS_DOWNLOADS.value
                )
                putString(
                    TrackingVarName.CONTENT_ID.value,
                    contentId
                )
                putString(
                    TrackingVarName.PARENT_ID.value,
                    "undefined"
                )
                putString(
                    TrackingVarName.EVENT_CATEGORY.value,
                    EventCategory.MY_OCS_DOWNLOADS.value
                )
                putString(
                    TrackingVarName.EVENT_ACTION.value,
                    action
                )
                putString(
                    TrackingVarName.EVENT_LABEL.value,
                    contentId
                )
            }
        )
    }
}

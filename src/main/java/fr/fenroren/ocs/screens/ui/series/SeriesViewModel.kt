/*
 * Backs a series detail screen by publishing one FetchSeriesPageResult per load through LiveData.
 * It reuses the page held in the shared ContentPageParameterSingleton when its series id appears
 * in the requested detail link. Otherwise it fetches the page, stores it there and re-runs the
 * cached path once with fetching disabled. Before a page is emitted, player bookmarks and the
 * favourite flag are copied onto it, a playlist is built and the series' serialized download
 * header is looked up. A lazily created DownloadListener forwards changed download batches and
 * reports a single finished episode of the series. Load failures post the destination bundle to
 * the inherited retry LiveData.
 */
package fr.fenroren.ocs.screens.ui.series

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForSeriesUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FindNextSeriesEpisodeToPlayUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Bookmark
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage.SeriesPage
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.Output.Success
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.OcsDownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent.EpisodeDownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader.SerializedDownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.models.ContentUseCasesHolder
import fr.fenroren.ocs.screens.ui.AbstractContentDetailViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Most collaborators go straight to AbstractContentDetailViewModel; the use cases kept as fields
 * drive page loading, bookmark lookup, playlist creation and next-episode lookup.
 */
class SeriesViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    logger: Logger,
    private val contentPageParameterSingleton: ContentPageParameterSingleton,
    private val fetchContentDestinationUseCase: FetchContentDestinationUseCase,
    private val createPlaylistForSeriesUseCase: CreatePlaylistForSeriesUseCase,
    private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase,
    private val getFavouriteBookmarkUseCase: GetFavouriteBookmarkUseCase,
    private val findNextSeriesEpisodeToPlayUseCase: FindNextSeriesEpisodeToPlayUseCase,
    trackingManagerUtils: TrackingManagerUtils,
    airshipManager: AirshipManager
) : AbstractContentDetailViewModel(
    appDispatchers = appDispatchers,
    platforms = platforms,
    logger = logger,
    trackingManagerUtils,
    airshipManager
) {

    private val LOG_TAG = SeriesViewModel::class.java.name

    /**
     * Everything the screen needs to render a series in one emission; serializedDownloadHeader is
     * null when the supervisor has no serialized header for this series id.
     */
    data class FetchSeriesPageResult(
        val destinationExtra: Bundle,
        val seriesPage: SeriesPage,
        val seriesOcsPlayerContents: List<OcsPlayerContent>,
        val serializedDownloadHeader: SerializedDownloadHeader?
    )

    /**
     * Each LiveData pair keeps the mutable holder private and exposes a read-only view, so only
     * this view model posts values.
     */
    private val _seriesPageLiveData = MutableLiveData<FetchSeriesPageResult>()
    val seriesPageLiveData: LiveData<FetchSeriesPageResult> = _seriesPageLiveData

    /**
     * Null is posted both when the use case fails and when it succeeds with a null episode.
     */
    private val _nextEpisodeToPlayLiveData = MutableLiveData<Episode?>()
    val nextEpisodeToPlayLiveData: LiveData<Episode?> = _nextEpisodeToPlayLiveData

    private val _downloadUpdatesLiveData = MutableLiveData<List<DownloadUpdate>>()
    val downloadUpdatesLiveData: LiveData<List<DownloadUpdate>> = _downloadUpdatesLiveData

    private val _completedEpisodeDownloadContentLiveData =
        MutableLiveData<EpisodeDownloadContent>()
    val completedEpisodeDownloadContentLiveData: LiveData<EpisodeDownloadContent> =
        _completedEpisodeDownloadContentLiveData

    /**
     * Created at most once by createDownloadListener and reused afterwards.
     */
    private var downloadListener: DownloadListener? = null
    /**
     * Last batch forwarded by the listener, used to drop repeated identical batches; it is only
     * read and written inside mainScope coroutines.
     */
    private var lastDownloadUpdates = listOf<DownloadUpdate>()

    /**
     * Returns null until createDownloadListener has been called.
     */
    fun getCreatedDownloadListener() = downloadListener

    /**
     * Entry point for the screen; the parent LiveData are initialised before the series page is
     * shown, inside the same coroutine.
     */
    fun initLivedatas(
        destinationExtra: Bundle,
        contentUseCasesHolder: ContentUseCasesHolder,
        ocsDownloadSupervisor: OcsDownloadSupervisor
    ) {
        let {
            mainScope.launch {
                super.initLivedatas(
                    contentUseCasesHolder.getAuthStatusUseCase,
                    contentUseCasesHolder.putUnsyncBookmarksUseCase,
                    contentUseCasesHolder.getCsaIconsHolderUseCase,
                    contentUseCasesHolder.getHighRightIconsHolderUseCase,
                    contentUseCasesHolder.getHighLeftIconsHolderUseCase,

                    )
                // Passing true allows one network fetch when the cached page does not match.
                showCachedSeriesPage(
                    destinationExtra,
                    true,
                    ocsDownloadSupervisor
                )
            }
        }
    }

    /**
     * fetchIfMismatch guards recursion: fetchSeriesPage calls back with false, so a fetched page
     * that still fails the match posts a retry error instead of fetching again.
     */
    private fun showCachedSeriesPage(
        destinationExtra: Bundle,
        fetchIfMismatch: Boolean,
        ocsDownloadSupervisor: OcsDownloadSupervisor
    ) {
        mainScope.launch {
            logger.e("showCachedSeriesPage _ Destination Extra", destinationExtra.toString())
            val page = contentPageParameterSingleton.contentPage
            // The link defaults to an empty string when the bundle lacks it, which then fails the
            // match unless the series id is itself contained in it.
            val detailLink =
                destinationExtra.getString(HomePageDestination.EXTRA_DETAIL_LINK, "")
            // The cached page is only reused when it belongs to the requested link
            if (page is SeriesPage && detailLink.contains(page.content.seriesId)) {
                // The launch suspends until bookmarks are applied, so the page emitted below
                // already carries updated positions and favourite flag.
                ioScope.async {
                    updateBookmarksValues(page)
                }.await()
            } else {
                if (fetchIfMismatch) {
                    fetchSeriesPage(destinationExtra, ocsDownloadSupervisor)
                } else {
                    logger.e(
                        LOG_TAG,
                        "showCachedSeriesPage::error type mismatch $detailLink"
                    )
                    // The retry LiveData receives the original bundle so the screen can replay the
                    // same request.
                    _errorWithRetryBundleLiveData.value = destinationExtra
                }
                return@launch
            }
            // Safe cast here because every other case returned from the launch above.
            val seriesPage = page as SeriesPage
            val contentOcsPlayList = transformToOcsPlayContentsList(seriesPage, detailLink)
            // Times only the download header lookup; the elapsed milliseconds are logged below.
            val doneTs = System.currentTimeMillis()
            // Of the headers returned for the series id, only the first SerializedDownloadHeader
            // whose seriesId matches is kept.
            val deferredSerializedDownloadHeader = ioScope.async {
                val listOfSerializedDownloadHeader =
                    ocsDownloadSupervisor.getSeriesDownloadsHeaders(seriesPage.content.seriesId)
                return@async listOfSerializedDownloadHeader
                    .filterIsInstance<SerializedDownloadHeader>()
                    .firstOrNull { it.seriesId == seriesPage.content.seriesId }
            }
            val seriesDownloadsHeaders = deferredSerializedDownloadHeader.await()
            val end = System.currentTimeMillis()
            logger.d(LOG_TAG, "showCachedSeriesPage _ getDownloadsHeaders DONE _ ${end - doneTs}")
            _seriesPageLiveData.value =
                FetchSeriesPageResult(
                    destinationExtra,
                    seriesPage,
                    contentOcsPlayList,
                    seriesDownloadsHeaders
                )
        }
    }

    /**
     * Resolves the next episode off the main thread and posts it on the main scope.
     */
    fun getNextEpisodeToPlay(content: SeriesPage) {
        mainScope.launch {
            val output = ioScope.async {
                findNextSeriesEpisodeToPlayUseCase.execute(content)
            }.await()
            if (output is Success) {
                _nextEpisodeToPlayLiveData.value = output.result
            } else {
                _nextEpisodeToPlayLiveData.value = null
            }
        }
    }

    // Copies the player bookmarks onto the episodes and refreshes the favourite flag
    private suspend fun updateBookmarksValues(seriesPage: SeriesPage) {
        // Episodes of the page are mutated in place, so the object held by the singleton sees the
        // new values too.
        for (season in seriesPage.content.seasonsList) {
            for (episode in season.episodesList) {
                val bookmarkOutput = getPlayerBookmarkUseCase.execute(episode.episodeId)
                // Episodes whose bookmark lookup does not succeed keep their previous position and
                // creation date.
                if (bookmarkOutput is Success) {
                    val bookmark = bookmarkOutput.result as Bookmark
                    episode.position = bookmark.position
                    episode.bookmarkCreationDate = bookmark.creationDate
                }
            }
        }
        // The favourite flag is replaced by whatever the use case returns for the series id.
        seriesPage.content.favourite =
            getFavouriteBookmarkUseCase.execute(seriesPage.content.seriesId)
    }

    /**
     * Runs synchronously on the calling coroutine and returns only the playlist part of the use
     * case result.
     */
    private fun transformToOcsPlayContentsList(
        seriesPage: SeriesPage,
        detailLink: String
    ): List<OcsPlayerContent> {
        val createPlaylistResult = createPlaylistForSeriesUseCase.execute(
            seriesPage.content,
            "",
            detailLink
        )
        return createPlaylistResult.playlist
    }

    /**
     * Fetches the page from the detail link on ioScope, then either stores it and re-enters
     * showCachedSeriesPage or posts the retry bundle.
     */
    private suspend fun fetchSeriesPage(
        destinationExtra: Bundle,
        ocsDownloadSupervisor: OcsDownloadSupervisor
    ) {
        val seriesPageLink =
            destinationExtra.getString(HomePageDestination.EXTRA_DETAIL_LINK, "")
        val fetchResult = ioScope.async {
            fetchContentDestinationUseCase.execute(
                seriesPageLink,
                platforms,
                "2.4.6"
            )
        }.await()
        if (fetchResult is Success) {
            val content = (fetchResult.result as FetchContentDestinationUseCase.Result).contentPage
            // A successful fetch that returns another kind of content page is treated like a
            // failure.
            if (content is SeriesPage) {
                // Storing the page first lets the next showCachedSeriesPage call read it from the
                // singleton.
                contentPageParameterSingleton.contentPage = content
                showCachedSeriesPage(destinationExtra, false, ocsDownloadSupervisor)
            } else {
                logger.e(
                    LOG_TAG,
                    "fetchSeriesPage::error type mismatch $seriesPageLink"
                )
                _errorWithRetryBundleLiveData.value = destinationExtra
            }
        } else if (fetchResult is Output.Error) {
            logger.e(
                LOG_TAG,
                "fetchSeriesPage::error when fetch series $seriesPageLink"
            )
            _errorWithRetryBundleLiveData.value = destinationExtra
        }
    }

    /**
     * The episode ids are collected once, from the SeriesPage given on the first call; later calls
     * return that same listener whatever page they pass.
     */
    fun createDownloadListener(
        ocsDownloadSupervisor: OcsDownloadSupervisor,
        seriesPage: SeriesPage
    ): DownloadListener {
        if (downloadListener == null) {
            val allEpisodesIds = arrayListOf<String>()
            for (season in seriesPage.content.seasonsList) {
                for (episode in season.episodesList) {
                    allEpisodesIds.add(episode.episodeId)
                }
            }
            downloadListener = object : DownloadListener {
                override fun onDownloadChanged(updates: List<DownloadUpdate>) {
                    // Callbacks are moved onto the main scope so LiveData values and
                    // lastDownloadUpdates are only touched there.
                    mainScope.launch() {
                        // Batches equal to the previous one (by List equality of their elements)
                        // are dropped entirely.
                        if (updates != lastDownloadUpdates) {
                            _downloadUpdatesLiveData.value = updates
                            lastDownloadUpdates = updates
                            // A single completed update for an episode of this series
                            if (updates.size == 1 && updates.getOrNull(0)?.status == DownloadStatus.COMPLETED) {
                                // For example, a batch holding one COMPLETED update for an episode
                                // of this series triggers a header lookup, while a batch with two
                                // completed updates is only forwarded through
                                // downloadUpdatesLiveData.
                                val completedEpisodeId = updates.getOrNull(0)?.contentId ?: ""
                                // Completions for episodes outside the series collected at
                                // creation are ignored.
                                if (allEpisodesIds.contains(completedEpisodeId)) {
                                    val headers = ioScope.async() {
                                        return@async ocsDownloadSupervisor.getSeriesDownloadsHeaders(
                                            seriesId = seriesPage.content.seriesId
                                        )
                                    }.await()
                                    // Headers are read fresh after completion so the newly
                                    // finished episode is present in them.
                                    val episodeContent = findEpisodeDownloadContent(
                                        downloadHeadersList = headers,
                                        seriesId = seriesPage.content.seriesId,
                                        episodeId = completedEpisodeId
                                    )
                                    // Nothing is posted when no matching episode content is found.
                                    if (episodeContent != null) {
                                        _completedEpisodeDownloadContentLiveData.value =
                                            episodeContent
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return downloadListener!!
        } else {
            return downloadListener!!
        }
    }

    /**
     * Searches only the first serialized header with the given series id; if the episode is not in
     * it, the search stops with null rather than checking later headers.
     */
    private fun findEpisodeDownloadContent(
        downloadHeadersList: List<DownloadHeader>,
        seriesId: String,
        episodeId: String
    ): EpisodeDownloadContent? {
        for (downloadHeader in downloadHeadersList) {
            if (downloadHeader is SerializedDownloadHeader && downloadHeader.seriesId == seriesId) {
                for (episode in downloadHeader.episodes) {
                    if (episode is EpisodeDownloadContent && episode.episodeId == episodeId) {
                        return episode
                    }
                }
                return null
            }
        }
        return null
    }

    /**
     * Builds the screen tracking bundle: contentId is substituted into the program details page
     * pattern with String.format and also sent as the content id.
     */
    fun trackContentPageScreenView(parentId: String?, contentId: String) {
        val trackingBundle = TrackingBundle()
        trackingBundle.putString(
            TrackingConstants.TrackingVarName.PAGE.value,
            String.format(
                TrackingConstants.PageName.PROGRAM_DETAILS_PATTERN.value, contentId
            )
        )
        trackingBundle.putString(
            TrackingConstants.TrackingVarName.CONTENT_ID.value,
            contentId
        )
        // A null parent id is sent as the literal text "undefined".
        trackingBundle.putString(
            TrackingConstants.TrackingVarName.PARENT_ID.value,
            parentId ?: "undefined"
        )
        // Sending is left to the parent view model's sendScreenTracking.
        sendScreenTracking(trackingBundle)
    }
}

/*
 * The view model loads a magazine detail page, preferring the page already held in the shared
 * content-page singleton and fetching it only when that page is absent or belongs to another
 * magazine. initLivedatas starts the flow: the base class is initialised, then
 * showCachedMagazinePage refreshes each episode's bookmark and the favourite flag on the IO scope,
 * builds the player playlist and publishes the result together with the first series download
 * header. A fetched page is written into the singleton and fed back through showCachedMagazinePage
 * with fetching disabled, so a second mismatch ends in the retry error rather than another
 * request. Separately, one download listener per view model relays download updates and reports
 * finished episode downloads of this magazine, while other methods publish the next episode to
 * play and send screen tracking.
 */
package fr.fenroren.ocs.screens.ui.magazines

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.commons.AppDispatchers
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.domain.bookmarks.GetFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination.Companion.EXTRA_DETAIL_LINK
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForMagazineUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FetchContentDestinationUseCase
import fr.fenroren.ocs.core.domain.screens.contents.FindNextMagazineEpisodeToPlayUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.singletons.ContentPageParameterSingleton
import fr.fenroren.ocs.core.repositories.Output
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

class MagazineViewModel(
    appDispatchers: AppDispatchers,
    platforms: Platforms,
    logger: Logger,
    private val contentPageParameterSingleton: ContentPageParameterSingleton,
    private val fetchContentDestinationUseCase: FetchContentDestinationUseCase,
    private val createPlaylistForMagazineUseCase: CreatePlaylistForMagazineUseCase,
    private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase,
    private val getFavouriteBookmarkUseCase: GetFavouriteBookmarkUseCase,
    private val findNextMagazineEpisodeToPlayUseCase: FindNextMagazineEpisodeToPlayUseCase,
    trackingManagerUtils: TrackingManagerUtils,
    airshipManager: AirshipManager
) : AbstractContentDetailViewModel(appDispatchers, platforms, logger, trackingManagerUtils, airshipManager) {
    /**
     * Bundles everything the screen needs into one emission; serializedDownloadHeader is null when
     * the supervisor returns no download header for the magazine.
     */
    data class FetchMagazinePageResult(
        val destinationExtra: Bundle,
        val magazinePage: ContentPage.MagazinePage,
        val episodesOcsPlayerContents: List<OcsPlayerContent>,
        val serializedDownloadHeader: DownloadHeader.SerializedDownloadHeader?
    )

    private val LOG_TAG = MagazineViewModel::class.java.name

    private val _magazinePageLiveData = MutableLiveData<FetchMagazinePageResult>()
    val magazinePageLiveData: LiveData<FetchMagazinePageResult> = _magazinePageLiveData

    /**
     * Receives the use case's episode on success and null on any other outcome.
     */
    private val _nextEpisodeToPlayLiveData = MutableLiveData<Episode?>()
    val nextEpisodeToPlayLiveData: LiveData<Episode?> = _nextEpisodeToPlayLiveData

    // Download progress updates
    private val _downloadUpdatesLiveData = MutableLiveData<List<DownloadUpdate>>()
    val downloadUpdatesLiveData: LiveData<List<DownloadUpdate>> = _downloadUpdatesLiveData

    /**
     * Emits only when a batch of exactly one COMPLETED update concerns an episode of this magazine
     * and a matching download entry is found.
     */
    private val _completedEpisodeDownloadContentLiveData =
        MutableLiveData<EpisodeDownloadContent>()
    val completedEpisodeDownloadContentLiveData: LiveData<EpisodeDownloadContent> =
        _completedEpisodeDownloadContentLiveData

    /**
     * Kept so createDownloadListener hands back the same instance on later calls;
     * getCreatedDownloadListener reads it.
     */
    private var downloadListener: DownloadListener? = null
    /**
     * The last batch forwarded to _downloadUpdatesLiveData, compared by list equality to drop
     * repeated batches.
     */
    private var lastDownloadUpdates: List<DownloadUpdate> = emptyList()

    /**
     * Initialize the LiveData
     */
    fun initLivedatas(
        destinationExtra: Bundle,
        contentUseCasesHolder: ContentUseCasesHolder,
        ocsDownloadSupervisor: OcsDownloadSupervisor,
    ) {
        // Base initialisation is called first inside this coroutine, before the magazine page is
        // shown.
        mainScope.launch {
            super.initLivedatas(
                contentUseCasesHolder.getAuthStatusUseCase,
                contentUseCasesHolder.putUnsyncBookmarksUseCase,
                contentUseCasesHolder.getCsaIconsHolderUseCase,
                contentUseCasesHolder.getHighRightIconsHolderUseCase,
                contentUseCasesHolder.getHighLeftIconsHolderUseCase,
            )

            // Passing true lets a missing or mismatched cached page trigger one network fetch.
            showCachedMagazinePage(destinationExtra,true,ocsDownloadSupervisor)
        }
    }

    private fun showCachedMagazinePage(destinationExtra: Bundle,fetchIfMismatch: Boolean,  ocsDownloadSupervisor: OcsDownloadSupervisor) {
        mainScope.launch {
            val magazinePage = contentPageParameterSingleton.contentPage
            val magazineDetailLink = destinationExtra.getString(EXTRA_DETAIL_LINK,"")

            // The cached page is accepted only when it is a MagazinePage and the detail link
            // contains its magazineId as a substring, e.g. a link ending in "mag42" matches id
            // "mag42" and any link without it falls through.
            if (magazinePage !is ContentPage.MagazinePage || !magazineDetailLink.contains(magazinePage.content.magazineId)) {
                // Only the first call may fetch; the call made after a fetch passes false, so a
                // page that still mismatches reports the retry error instead of fetching in a
                // loop.
                if(fetchIfMismatch) {
                    fetchMagazinePage(destinationExtra, ocsDownloadSupervisor)
                    return@launch
                } else {
                    logger.e(LOG_TAG,"showCachedMagazinePage::error type mismatch $magazineDetailLink")
                    _errorWithRetryBundleLiveData.value = destinationExtra
                    return@launch
                }
            }

            // Awaited so episode positions, bookmark dates and the favourite flag are set on the
            // page before it is published.
            ioScope.async {
                updateBookmarksValues(magazinePage)
            }.await()

            val episodesOcsPlayerContentList = transformToOcsPlayContentsList(magazinePage, magazineDetailLink)
            // Only the first header is used below; an empty list yields null.
            val downloadHeadersList = ocsDownloadSupervisor.getSeriesDownloadsHeaders(magazinePage.content.magazineId)
            _magazinePageLiveData.value = FetchMagazinePageResult(
                destinationExtra,
                magazinePage,
                episodesOcsPlayerContentList,
                downloadHeadersList.getOrNull(0) as SerializedDownloadHeader?
            )
        }
    }

    /**
     * Writes straight into the episode and magazine objects of the shared page; an episode whose
     * bookmark lookup is not Success keeps its previous values.
     */
    private suspend fun updateBookmarksValues(magazinePage: ContentPage.MagazinePage) {
        for (episode in magazinePage.content.episodesList) { // make sure to do it for each episode
            val playerBookmarkResponse = getPlayerBookmarkUseCase.execute(episode.episodeId)
            if (playerBookmarkResponse is Output.Success) {
                episode.position = playerBookmarkResponse.result.position
                episode.bookmarkCreationDate = playerBookmarkResponse.result.creationDate
            }
        }

        // Get Favourite bookmarks for magazines only
        val magazine = magazinePage.content
        // Assigned from the use case result without checking for success, unlike the per-episode
        // bookmarks.
        magazine.favourite = getFavouriteBookmarkUseCase.execute(magazinePage.content.magazineId)
    }

    /**
     * Uses an empty firstEpisodeId and keeps only the playlist from the use case result.
     */
    private fun transformToOcsPlayContentsList(
        magazinePage: ContentPage.MagazinePage,
        magazineDetailLink: String
    ): List<OcsPlayerContent> {
        return createPlaylistForMagazineUseCase.execute(
            magazineContent = magazinePage.content,
            firstEpisodeId = "",
            detailLink = magazineDetailLink
        ).playlist
    }

    /**
     * Runs inside the caller's coroutine: the request goes to the IO scope, and the outcome is
     * handled back in the caller's coroutine.
     */
    private suspend fun fetchMagazinePage(destinationExtra: Bundle, ocsDownloadSupervisor: OcsDownloadSupervisor) {
        val magazineDetailLink = destinationExtra.getString(EXTRA_DETAIL_LINK,"")
        val contentPageOutput = ioScope.async {
            fetchContentDestinationUseCase.execute(magazineDetailLink, platforms, "2.4.6")
        }.await()
        // Success with a MagazinePage re-enters showCachedMagazinePage; success with another page
        // type or Output.Error publishes destinationExtra for a retry; any other Output variant
        // publishes nothing.
        if (contentPageOutput is Output.Success) {
            val magazinePage = contentPageOutput.result.contentPage
            if (magazinePage is ContentPage.MagazinePage) {
                // Store the magazine page in the content page singleton so showCachedMagazinePage can use it
                contentPageParameterSingleton.contentPage = magazinePage
                // Passing false means a page whose id is not in the link ends in the retry error.
                showCachedMagazinePage(destinationExtra,false, ocsDownloadSupervisor)
            } else {
                logger.e(LOG_TAG,"fetchMagazinePage::error type mismatch $magazineDetailLink")
                _errorWithRetryBundleLiveData.value = destinationExtra
            }
        } else if (contentPageOutput is Output.Error) {
             logger.e(LOG_TAG,"fetchMagazinePage::error when fetch magazine $magazineDetailLink")
             _errorWithRetryBundleLiveData.value = destinationExtra
        }
    }

    /**
     * Lookup runs on the IO scope, the result is set on the main scope, and every non-Success
     * outcome clears the LiveData to null.
     */
    fun getNextEpisodeToPlay(content: ContentPage.MagazinePage) {
        mainScope.launch {
            val getNextEpisodeToPlayResponse = ioScope.async {
                findNextMagazineEpisodeToPlayUseCase.execute(content)
            }.await()

            if (getNextEpisodeToPlayResponse is Output.Success){
                _nextEpisodeToPlayLiveData.value = getNextEpisodeToPlayResponse.result
            } else {
                _nextEpisodeToPlayLiveData.value = null
            }
        }
    }

    /**
     * Once created, the listener is returned as is, so it keeps the supervisor and page captured
     * by the first call even if later calls pass others.
     */
    fun createDownloadListener(ocsDownloadSupervisor: OcsDownloadSupervisor, magazinePage: ContentPage.MagazinePage): DownloadListener {
        // if the listener is defined then it means that it was already created and there is no need to re-create it
        downloadListener?.let { return it }
        // Episode ids are captured once here; episodes added to the page later are not recognised
        // by the listener.
        val episodeIds = magazinePage.content.episodesList.map {
            it.episodeId
        }

        val createdDownloadListener = object : DownloadListener {
            override fun onDownloadChanged(updates: List<DownloadUpdate>) {
                // Both the LiveData writes and lastDownloadUpdates are updated inside mainScope,
                // so the duplicate check and the write happen in the same coroutine.
                mainScope.launch {
                    // Prevent firing the same emission twice
                    if (updates == lastDownloadUpdates) {
                        return@launch
                    }
                    _downloadUpdatesLiveData.value = updates
                    lastDownloadUpdates = updates

                    // Progress has already been published above; only a single-update batch with
                    // COMPLETED status continues, e.g. a batch of two updates or one still
                    // downloading stops here.
                    if (
                        (updates.size != 1) ||
                        updates.getOrNull(0)?.status !=
                        DownloadStatus.COMPLETED
                    ) {
                        return@launch
                    }
                    // A missing id becomes an empty string, which then has to appear in episodeIds
                    // to go on.
                    val contentId =
                        updates.getOrNull(0)?.contentId ?: ""
                    // Ignore downloads of episodes that don't belong to this magazine
                    if (!episodeIds.contains(contentId)) return@launch

                    val magazineId = magazinePage.content.magazineId
                    // Headers are read again at completion time so the newly finished episode is
                    // present in them.
                    val downloadHeadersList =
                        ocsDownloadSupervisor.getSeriesDownloadsHeaders(magazineId)

                    val episodeDownloadContent = findEpisodeDownloadContent(
                        downloadHeadersList,
                        magazinePage.content.magazineId,
                        contentId,
                    )

                    // Nothing is emitted when no header or episode entry matches.
                    if (episodeDownloadContent != null) {
                        _completedEpisodeDownloadContentLiveData.value = episodeDownloadContent
                    }
                }
            }
        }

        downloadListener = createdDownloadListener

        return createdDownloadListener
    }

    /**
     * Non-serialized headers and headers of other series are skipped; the search returns from the
     * first matching header even when the episode is not in it, and null when no header matches.
     */
    private fun findEpisodeDownloadContent(downloadHeadersList: List<DownloadHeader>, magazineId: String, episodeId: String): EpisodeDownloadContent? {
        // Only the first header of the magazine is searched
        for (header in downloadHeadersList) {
            if (header is SerializedDownloadHeader && header.seriesId == magazineId) {
                return header.episodes.firstOrNull { episode ->
                    episode.episodeId == episodeId
                }
            }
        }
        return null
    }

    /**
     * Null until createDownloadListener has been called.
     */
    fun getCreatedDownloadListener(): DownloadListener? = downloadListener

    /**
     * The page name is built by formatting contentId into the program-details pattern, and a null
     * parentId is sent as "undefined".
     */
    fun trackContentPageScreenView(parentId: String?, contentId: String) {
        val bundle = TrackingBundle().apply {
            putString(
                TrackingConstants.TrackingVarName.PAGE.value,
                String.format(
                    TrackingConstants.PageName.PROGRAM_DETAILS_PATTERN.value,
                    contentId
                )
            )
            putString(
                TrackingConstants.TrackingVarName.CONTENT_ID.value,
                contentId
            )
            putString(
                TrackingConstants.TrackingVarName.PARENT_ID.value,
                parentId ?: "undefined"
            )
        }

        // The bundle is handed to sendScreenTracking from the base view model.
        sendScreenTracking(bundle)
    }

}

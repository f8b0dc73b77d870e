/*
 * Turns a series page into episode rows for the currently selected season, merging each episode's
 * download state from several sources and tracking a remove-mode selection. Setters supply the
 * page, detail link, serialized download header and player contents, and updateSeasonPosition
 * switches the season while dropping the per-row listeners. A row's state comes from
 * listEpisodesRemoved first (forced to not downloaded), then the ongoing download cache, then the
 * initial update derived from completed contents or the serialized header. Checked ids in remove
 * mode are reported to the selection listener and read back through
 * getSelectedEpisodesIdsToDelete.
 */
package fr.fenroren.ocs.screens.ui.series

import android.view.View
import android.widget.CompoundButton
import fr.fenroren.ocs.commons.app.models.GenericObservable
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.ui.AbstractSerializedPageAdapter
import fr.fenroren.ocs.screens.ui.EpisodeViewHolder
import fr.fenroren.ocs.screens.ui.OnSelectionChangeListener

/**
 * Series adapter. Manage series datas and update the series content ui.
 *
 * @property activity Screens activity
 * @property contentInfoTextBuilder ContentInfoTextBuilder
 * @property imageLoaderHelper ImageLoaderHelper
 * @property LOG_TAG String
 */
class SeriesAdapter(
    val activity: AbstractScreenActivity,
    contentInfoTextBuilder: ContentInfoTextBuilder,
    imageLoaderHelper: ImageLoaderHelper,
    logger: Logger,
) : AbstractSerializedPageAdapter(
    activity,
    contentInfoTextBuilder,
    imageLoaderHelper,
    logger
) {
    /** Series page datas */
    private var seriesPage: ContentPage.SeriesPage? = null
    /**
     * Index into seasonsList; an out-of-range value yields no season, so episodeCount is 0,
     * pitchText is empty and no rows bind.
     */
    private var currentSeasonPosition: Int = 0
    /**
     * Must be set through setOnSelectionChangeListener before checkAllDownloads,
     * unCheckAllDownloads or any remove-mode checkbox change, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onEpisodeSelectionListener: OnSelectionChangeListener

    fun setOnSelectionChangeListener(listener: OnSelectionChangeListener) {
        onEpisodeSelectionListener = listener
    }

    private val LOG_TAG = SeriesAdapter::class.java.name
    /**
     * Non-null only between an episode click and the close callback passed to the popup; it picks
     * the update whose contentId matches the clicked episode.
     */
    private var popupDownloadUpdateFilter: ((List<DownloadUpdate>) -> DownloadUpdate?)? = null
    /**
     * Filled only by the downloadedEpisodeList getter, so that getter must run before
     * checkAllDownloads or updateDownloadedEpisodeList read this list.
     */
    private lateinit var downloadedEpisodesList: MutableList<String>
    /**
     * Ids checked in remove mode; the same mutable instance is handed to the selection listener on
     * every change.
     */
    private var listEpisodesToRemove: MutableList<String> = mutableListOf()
    /**
     * Ids shown as not downloaded and left out of downloadedEpisodeList, whatever the cache says,
     * until a QUEUED update for that id arrives.
     */
    private var listEpisodesRemoved: MutableList<String> = mutableListOf()
    /**
     * Forwarded to each row's remove-mode setup; reset when remove mode changes or everything is
     * unchecked.
     */
    private var defaultEpisodeCheckedId:  String = ""
    private var detailLink: String = ""
    private var serializedDownloadHeader: DownloadHeader.SerializedDownloadHeader? = null
    var itemLongClick: ((Episode) -> Unit)? = null
    /**
     * Keyed by episodeId; an entry here wins over the serialized header, and a later entry for the
     * same id replaces the earlier one.
     */
    private val completedEpisodeDownloadContents = mutableMapOf<String, DownloadContent.EpisodeDownloadContent>()
    /**
     * Starts null and only receives updates picked by popupDownloadUpdateFilter, so the open popup
     * follows just its own episode.
     */
    private val popupDownloadUpdateObservable = object : GenericObservable<DownloadUpdate?>() {
        override fun getInitialValue(): DownloadUpdate? {
            return null
        }

    }

    /**
     * Update the series datas
     *
     * @param seriesPage SeriesPage
     * @param shouldDisplayPitchAsHeader Boolean
     */
    fun setSeriesPage(seriesPage: ContentPage.SeriesPage, shouldDisplayPitchAsHeader: Boolean) {
        this.seriesPage = seriesPage
        this.shouldDisplayPitchAsHeader = shouldDisplayPitchAsHeader
    }

    fun setDetailLink(detailLink: String) {
        this.detailLink = detailLink
    }

    fun setSerializedDownloadHeader(serializedDownloadHeader: DownloadHeader.SerializedDownloadHeader?) {
        this.serializedDownloadHeader = serializedDownloadHeader
    }

    fun setSeriesOcsPlayerContents(seriesOcsPlayerContents: List<OcsPlayerContent>) {
        this.seriesOcsPlayerContents = seriesOcsPlayerContents
    }

    /**
     * Update series download cache
     *
     * @param downloadsUpdatesList List<DownloadUpdate>
     */
    fun updateDownloads(downloadsUpdatesList: List<DownloadUpdate>) {
        // The cache is updated before anything else so rows reading getCachedDownloadUpdate see
        // the new status.
        ongoingDownloadCache.onDownloadUpdates(downloadsUpdatesList)

        // When the filter finds no matching update, the observable keeps its previous value
        // instead of being reset to null.
        popupDownloadUpdateFilter?.invoke(downloadsUpdatesList)?.let { popupDownloadUpdate ->
            popupDownloadUpdateObservable.value = popupDownloadUpdate
        }
        // A QUEUED update means the episode is being downloaded again, so it leaves the removed
        // list; e.g. removed id "e1" followed by a QUEUED update for "e1" makes "e1" count as
        // downloaded again.
        downloadsUpdatesList.forEach {
            if (it.status == DownloadStatus.QUEUED) {
                listEpisodesRemoved.remove(it.contentId)
            }
        }
    }

    fun updateEpisodeDownloadContent(episodeDownloadContent: DownloadContent.EpisodeDownloadContent) {
        completedEpisodeDownloadContents[episodeDownloadContent.episodeId] = episodeDownloadContent
        // Only the newest content is emitted, as a one-element list, to the per-row listeners.
        episodeDownloadContentGenericObservable.value = listOf(episodeDownloadContent)
    }

    /**
     * Update current season position
     *
     * @param seasonPosition Int
     */
    fun updateSeasonPosition(seasonPosition: Int) {
        // Listeners attached by rows of the previous season are cleared so they stop receiving
        // updates meant for other episodes.
        currentSeasonPosition = seasonPosition
        ongoingDownloadCache.clearListeners()
        episodeDownloadContentGenericObservableListeners.clear()
        episodeDownloadContentGenericObservable.clearListeners()
    }

    /**
     * Update the removed episodes ids list
     *
     * @param episodeIds List<String>
     */
    fun updateRemovedEpisodesIds(episodeIds: List<String>) {
        // Ids are appended without a duplicate check; updateDownloads removes them when matching
        // QUEUED updates arrive.
        listEpisodesRemoved.addAll(episodeIds)
    }

    /**
     * Return the selected season content to display
     *
     * @return Season
     */
    private fun getSelectedSeason() = seriesPage?.content?.seasonsList?.getOrNull(currentSeasonPosition)

    /**
     * Number of the selected season, null while no season is selected
     */
    fun getSeasonNumber(): String? = getSelectedSeason()?.number?.toString()

    /**
     * Return the player contents of the series episodes
     *
     * @return List<OcsPlayerContent>
     */
    override val episodesOcsPlayerContents: List<OcsPlayerContent>
        get() = seriesOcsPlayerContents ?: emptyList()

    private var seriesOcsPlayerContents: List<OcsPlayerContent>? = null


    /**
     * Return series category
     *
     * @return ContentCategory
     */
    override val contentCategory get() = seriesPage?.contentCategory ?: ContentCategory.OTHER

    /**
     * Return the selected season episode count
     *
     * @return Int
     */
    override val episodeCount get() = getSelectedSeason()?.episodesList?.size ?: 0

    /**
     * Return the pitch of the selected season
     *
     * @return String
     */
    override val pitchText: String
        get() = getSelectedSeason()?.pitch ?: ""

    /**
     * Return the selected season additional content sets
     *
     * @return List<AdditionalContentSet>
     */
    override val additionalContentSets: List<AdditionalContentSet>
        get() {
            // In remove mode only episodes are listed, so the additional content sets are hidden.
            if (isRemoveModeEnabled) {
                return emptyList()
            }
            return getSelectedSeason()?.additionalContentSets ?: emptyList()
        }

    /**
     * Enable or disable the display of the pitch as a header
     *
     * @param shouldDisplayPitchAsHeader Boolean
     */
    override fun updateShouldDisplayPitchAsHeader(shouldDisplayPitchAsHeader: Boolean) {
        this.shouldDisplayPitchAsHeader = shouldDisplayPitchAsHeader
    }

    /**
     * Update the remove mode
     *
     * @param removeModeParameters RemoveModeParameters
     */
    override fun updateRemoveMode(removeModeParameters: UiLiveDataHolder.RemoveModeParameters?) {
        // Any mode change starts with an empty selection; null parameters disable remove mode and
        // clear the default checked id.
        listEpisodesToRemove.clear()
        isRemoveModeEnabled = removeModeParameters?.isEnabled ?: false
        defaultEpisodeCheckedId = removeModeParameters?.defaultContentId ?: ""
    }

    /**
     * Function to check all contents
     */
    override fun checkAllDownloads() {
        listEpisodesToRemove.clear()
        // Copies the ids gathered by the last downloadedEpisodeList read, so the selection equals
        // the downloaded episodes at that time.
        listEpisodesToRemove.addAll(downloadedEpisodesList)
        onEpisodeSelectionListener.onEpisodeSelected(listEpisodesToRemove)
        // Rebinds every row so each checkbox reflects the new selection.
        notifyDataSetChanged()
    }

    /**
     * Function to uncheck all contents
     */
    override fun unCheckAllDownloads() {
        listEpisodesToRemove.clear()
        // The listener receives the now empty list.
        onEpisodeSelectionListener.onEpisodeDeselected(listEpisodesToRemove)
        defaultEpisodeCheckedId = ""
        notifyDataSetChanged()
    }

    /**
     * Function to get the list of downloaded episodes
     */
    override val downloadedEpisodeList: List<String> get() {
        // A new list replaces the previous one on each read, so ids added through
        // updateDownloadedEpisodeList are lost at the next read unless they qualify again.
        downloadedEpisodesList = arrayListOf()
        val listeEpisodes = getSelectedSeason()?.episodesList
        if (listeEpisodes != null) {
            for (episode in listeEpisodes) {
                val episodeDownloadContent = getEpisodeDownloadContent(episode)
                // Removed episodes are skipped. Any other status than NOT_DOWNLOADED counts, so queued
                // and in-progress episodes are included as well as finished ones.
                if (!listEpisodesRemoved.contains(episode.episodeId) &&
                    findInitialDownloadUpdate(episode.episodeId, episodeDownloadContent).status != DownloadStatus.NOT_DOWNLOADED) {
                    downloadedEpisodesList.add(episode.episodeId)
                }
            }
        }
        return downloadedEpisodesList
    }

    /**
     * Function to update the list of downloaded episodes
     */
    override fun updateDownloadedEpisodeList(episodeId: String) {
         // Skips ids already present, then publishes the same list instance to the live data.
         if (!downloadedEpisodesList.contains(episodeId)) {
            downloadedEpisodesList.add(episodeId)
            activity.uiLiveDataHolder.downloadedContentLiveData.value = downloadedEpisodesList
        }
    }

    /**
     * For episode "e2", a completed content stored for "e2" is used; otherwise the first header
     * episode with id "e2"; null when neither exists.
     */
    private fun getEpisodeDownloadContent(episode: Episode): DownloadContent.EpisodeDownloadContent? {
        return completedEpisodeDownloadContents[episode.episodeId]
            ?: serializedDownloadHeader?.episodes?.firstOrNull { it.episodeId == episode.episodeId }
    }

    /**
     * Bind episode views
     *
     * @param episodeViewHolder EpisodeViewHolder
     * @param position Int
     */
    override fun bindEpisodeViewHolder(
        episodeViewHolder: EpisodeViewHolder,
        position: Int,
    ) {
        // Episode views are kept out of recycling
        episodeViewHolder.setIsRecyclable(false)
        // A position past the end of the season's episode list leaves the holder unbound.
        getSelectedSeason()?.episodesList?.getOrNull(position)?.let { episode ->
            val episodeDownloadContent = getEpisodeDownloadContent(episode)

            setupEpisodeNumberText(episodeViewHolder, episode)
            episodeViewHolder.setupEpisodeTitle(episode)
            episodeViewHolder.setupEpisodeInfoText(
                contentInfoTextBuilder = contentInfoTextBuilder,
                episode = episode,
                downloadUpdate = episodeDownloadContent?.initialDownloadUpdate,
                licenseRemainingSeconds = episodeDownloadContent?.licenseRemainingSeconds ?: 0L
            )
            episodeViewHolder.setupProgression(episode)


            val onPlayClickListener = View.OnClickListener {
                serializedPageAdapterListener?.playSeriesContent(detailLink, episode.episodeId, seriesPage?.content)
            }
            // Computed once per bind from the stored download content; it is the fallback for the
            // play button, the long click and remove mode.
            val findInitialDownloadUpdate = findInitialDownloadUpdate(episode.episodeId, episodeDownloadContent)
            // Clicking the card opens the detail popup rather than starting playback.
            episodeViewHolder.itemView.setOnClickListener {
                performEpisodeClick(episode)
            }

            episodeViewHolder.setupPlayButton(
                episode = episode,
                onPlayClickListener = onPlayClickListener,
                downloadStatus = findInitialDownloadUpdate.status,
            )
            setupDownloadButton(episodeViewHolder, episode, episodeDownloadContent)
            attachEpisodeDownloadContentListener(episodeViewHolder, episode)
            episodeViewHolder.itemView.setOnLongClickListener {
                // Evaluated at long-click time, so it reads the cache as it is then, not as it was
                // at bind time.
                val download: DownloadUpdate = if (listEpisodesRemoved.contains(episode.episodeId)) {
                    getNotDownloadedDownloadUpdate(episode.episodeId)
                } else {
                    ongoingDownloadCache.getCachedDownloadUpdate(episode.episodeId) ?: findInitialDownloadUpdate
                }
                // Long clicks do nothing in remove mode or for episodes not downloaded, but still
                // return true so the event is consumed.
                if (!isRemoveModeEnabled && download.status != DownloadStatus.NOT_DOWNLOADED) {
                    itemLongClick?.invoke(episode)
                }
                true
            }
            // The contains checks keep each id at most once in the selection, even if a checkbox
            // fires repeatedly for the same state.
            val listenerToRemove = CompoundButton.OnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (!listEpisodesToRemove.contains(episode.episodeId)) {
                        listEpisodesToRemove.add(episode.episodeId)
                    }
                    onEpisodeSelectionListener.onEpisodeSelected(listEpisodesToRemove)
                } else {
                    if (listEpisodesToRemove.contains(episode.episodeId)) {
                        listEpisodesToRemove.remove(episode.episodeId)
                    }
                    onEpisodeSelectionListener.onEpisodeDeselected(listEpisodesToRemove)
                }
            }
            episodeViewHolder.setUpRemoveMode(
                isRemoveModeEnabled,
                if (listEpisodesRemoved.contains(episode.episodeId)) {
                    getNotDownloadedDownloadUpdate(episode.episodeId)
                } else {
                    ongoingDownloadCache.getCachedDownloadUpdate(episode.episodeId) ?: findInitialDownloadUpdate
                },
                listEpisodesToRemove.contains(episode.episodeId),
                defaultEpisodeCheckedId,
                listenerToRemove,
                episode, onPlayClickListener
            )
        }
    }

    /**
     * Perform click on an episode card
     *
     * @param episode Episode
     */
    fun performEpisodeClick(episode: Episode) {
        // Installed before the popup opens so download updates arriving meanwhile are routed to
        // popupDownloadUpdateObservable.
        popupDownloadUpdateFilter = { downloadUpdateList ->
            downloadUpdateList.find { it.contentId == episode.episodeId }
        }
        serializedPageAdapterListener?.showPopupDetailContent(
            episode,
            {
                serializedPageAdapterListener?.playSeriesContent(detailLink, episode.episodeId, seriesPage?.content)
            },
            serializedPageAdapterListener,
            findInitialDownloadUpdate(episode.episodeId, getEpisodeDownloadContent(episode)),
            contentCategory, episodesOcsPlayerContents,
            {
                // Clearing the filter stops updateDownloads from pushing further values to the
                // popup observable.
                popupDownloadUpdateFilter = null
            },
            popupDownloadUpdateObservable)
    }

    private fun setupEpisodeNumberText(
        holder: EpisodeViewHolder,
        episode: Episode
    ) {
        // Shows the episode number over the season's episode count, e.g. episode 3 of a 10-episode
        // season gives "3/10"; the count is 0 when no season is selected.
        holder.episodeNumberTextView.text = "${episode.number}/${getSelectedSeason()?.episodesList?.size ?: 0}"
    }

    /**
     * Function to get the selected episodes to remove
     */
    fun getSelectedEpisodesIdsToDelete(): List<String> {
        // Returns the adapter's own mutable list, so later checks and unchecks change what the
        // caller holds.
        return listEpisodesToRemove
    }
}

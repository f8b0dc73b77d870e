/*
 * Binds the episodes of a magazine page into the serialized-page list and overlays each episode's
 * download state on them. A row's download content comes first from completions received at
 * runtime and otherwise from the serialized download header. Its status comes from
 * findInitialDownloadUpdate, the ongoing-download cache or the removed list. Remove mode keeps a
 * selection in listEpisodesToRemove and reports it to the selection listener. Episodes already
 * removed stay shown as not downloaded until a QUEUED update arrives for them. Set the page, link
 * and listener before binding, and read downloadedEpisodeList before calling
 * updateDownloadedEpisodeList.
 */
package fr.fenroren.ocs.screens.ui.magazines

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
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent.EpisodeDownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.ui.AbstractSerializedPageAdapter
import fr.fenroren.ocs.screens.ui.EpisodeViewHolder
import fr.fenroren.ocs.screens.ui.OnSelectionChangeListener

class MagazineAdapter(
    val activity: AbstractScreenActivity,
    contentInfoTextBuilder: ContentInfoTextBuilder,
    imageLoaderHelper: ImageLoaderHelper,
    logger: Logger
) : AbstractSerializedPageAdapter(
    activity, contentInfoTextBuilder, imageLoaderHelper,
    logger
) {
    /**
     * While null, episodeCount is 0 and bindEpisodeViewHolder binds nothing.
     */
    private var magazinePage: ContentPage.MagazinePage? = null
    /**
     * Backing field for episodesOcsPlayerContents, which reports an empty list until the setter is
     * called.
     */
    private var _episodesOcsPlayerContents: List<OcsPlayerContent>? = null

    private var serializedDownloadHeader: DownloadHeader.SerializedDownloadHeader? = null

    /**
     * This is lateinit, so calling checkAllDownloads or unCheckAllDownloads, or toggling a
     * remove-mode checkbox, before setOnSelectionChangeListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onEpisodeSelectionListener: OnSelectionChangeListener
    /**
     * Episode ids selected in remove mode. The same list instance goes to the listener on every
     * change and is returned by getSelectedEpisodesIdsToDelete, so holders of it see later edits.
     */
    private var listEpisodesToRemove: MutableList<String> = mutableListOf()
    /**
     * Ids reported as removed. Binding treats them as NOT_DOWNLOADED, and they are left out of
     * downloadedEpisodeList until updateDownloads sees them QUEUED again.
     */
    private var listEpisodesRemoved: MutableList<String> = mutableListOf()
    /**
     * Assigned only inside the downloadedEpisodeList getter, so checkAllDownloads or
     * updateDownloadedEpisodeList before the first read throws.
     */
    private lateinit var downloadedEpisodesList: MutableList<String>

    /**
     * Id handed to setUpRemoveMode as the default checked episode; it is reset by updateRemoveMode
     * and cleared by unCheckAllDownloads.
     */
    private var defaultEpisodeCheckedId = ""
    private var detailLink = ""
    /**
     * Keyed by episodeId. An entry here wins over the header entry in getEpisodeDownloadContent.
     */
    private val completedEpisodeDownloadContents: MutableMap<String, EpisodeDownloadContent> =
        mutableMapOf()

    /**
     * Passed to the detail popup so it can follow download progress; it starts at null.
     */
    private val popupDownloadUpdateObservable =
        object : GenericObservable<DownloadUpdate?>() {
            override fun getInitialValue() = null
        }
    /**
     * Set by performEpisodeClick to pick the clicked episode's update out of each batch, and set
     * back to null when the popup is dismissed.
     */
    private var popupDownloadUpdateFilter: ((List<DownloadUpdate>) -> DownloadUpdate?)? = null

    var itemLongClick: ((Episode) -> Unit)? = null

    fun setOnSelectionChangeListener(listener: OnSelectionChangeListener) {
        onEpisodeSelectionListener = listener
    }

    fun setMagazinePage(magazinePage: ContentPage.MagazinePage) {
        this.magazinePage = magazinePage
    }

    fun setDetailLink(detailLink: String) {
        this.detailLink = detailLink
    }

    fun setSerializedDownloadHeader(serializedDownloadHeader: DownloadHeader.SerializedDownloadHeader?) {
        this.serializedDownloadHeader = serializedDownloadHeader
    }

    fun setEpisodesOcsPlayerContents(episodesOcsPlayerContents: List<OcsPlayerContent>) {
        _episodesOcsPlayerContents = episodesOcsPlayerContents
    }

    /**
     * To call when updates on ongoing downloads have been received
     * @param downloadsUpdatesList new updates list
     */
    fun updateDownloads(downloadsUpdatesList: List<DownloadUpdate>) {
        // The cache is updated first, so rows bound or long-pressed afterwards read the fresh
        // statuses.
        ongoingDownloadCache.onDownloadUpdates(downloadsUpdatesList)

        popupDownloadUpdateFilter?.let {
            val downloadUpdate = it(downloadsUpdatesList)
            // Only a match is pushed, so a batch with nothing for the popup's episode leaves the
            // popup's last value in place.
            if (downloadUpdate != null)
                popupDownloadUpdateObservable.value = downloadUpdate
        }

        // A QUEUED update means a removed episode is being downloaded again. For example, if "e1"
        // was removed and a QUEUED update for "e1" arrives, "e1" leaves the removed list and shows
        // its live status again.
        downloadsUpdatesList.forEach {
            if (it.status == DownloadStatus.QUEUED) {
                listEpisodesRemoved.remove(it.contentId)
            }
        }

    }

    /**
     * To call when download and license of an individual episode are complete
     * @param episodeDownloadContent new episode content
     */
    fun updateEpisodeDownloadContent(episodeDownloadContent: EpisodeDownloadContent) {
        // Stored so that later lookups for binding, the popup and downloadedEpisodeList prefer
        // this content over the serialized header.
        completedEpisodeDownloadContents[episodeDownloadContent.episodeId] = episodeDownloadContent
        // Notify DownloadContent changes using getEpisodeDownloadContentGenericObservable().
        // This will update the UI accordingly.
        episodeDownloadContentGenericObservable.value = listOf(episodeDownloadContent)
    }


    fun updateRemovedEpisodesIds(episodeIds: List<String>) {
        listEpisodesRemoved.addAll(episodeIds)
    }

    override val episodesOcsPlayerContents: List<OcsPlayerContent>
        get() = _episodesOcsPlayerContents ?: emptyList()

    override val contentCategory: ContentCategory
        get() = magazinePage?.contentCategory ?: ContentCategory.OTHER

    override val episodeCount: Int
        get() = magazinePage?.content?.episodesList?.size ?: 0

    override val pitchText: String
        get() = magazinePage?.content?.pitch ?: ""

    override val additionalContentSets: List<AdditionalContentSet>
        get() = if (isRemoveModeEnabled) {
            emptyList()
        } else {
            magazinePage?.content?.additionalContentSets ?: emptyList()
        }

    override fun updateShouldDisplayPitchAsHeader(shouldDisplayPitchAsHeader: Boolean) {
        this.shouldDisplayPitchAsHeader = shouldDisplayPitchAsHeader
    }

    override fun updateRemoveMode(removeModeParameters: UiLiveDataHolder.RemoveModeParameters?) {
        // The selection is dropped on every mode change, whether remove mode is being enabled or
        // disabled.
        listEpisodesToRemove.clear()
        isRemoveModeEnabled = removeModeParameters?.isEnabled ?: false
        // Null parameters mean the mode is off and there is no default checked episode.
        defaultEpisodeCheckedId = removeModeParameters?.defaultContentId.orEmpty()
    }

    override fun checkAllDownloads() {
        this.listEpisodesToRemove.clear()
        // Selects every id from the most recent downloadedEpisodeList computation.
        listEpisodesToRemove.addAll(downloadedEpisodesList)
        this.onEpisodeSelectionListener.onEpisodeSelected(listEpisodesToRemove)
        // Refreshes all rows so that every checkbox reflects the new selection.
        notifyDataSetChanged()
    }

    override fun unCheckAllDownloads() {
        listEpisodesToRemove.clear()
        this.onEpisodeSelectionListener.onEpisodeDeselected(listEpisodesToRemove)
        // The default is cleared too, so rebinding does not check that episode again.
        defaultEpisodeCheckedId = ""
        notifyDataSetChanged()
    }

    override val downloadedEpisodeList: MutableList<String> get() {

        // A new list is built on every read, so lists returned earlier are not kept in step with
        // this one.
        downloadedEpisodesList = mutableListOf()
        magazinePage?.content?.episodesList?.forEach { episode ->
            val episodeDownloadContent = getEpisodeDownloadContent(episode)
            val downloadStatus = findInitialDownloadUpdate(episode.episodeId, episodeDownloadContent)
                .status

            // Any status other than NOT_DOWNLOADED counts, including QUEUED. For example, e1
            // QUEUED, e2 NOT_DOWNLOADED and e3 removed yield [e1].
            if (downloadStatus != DownloadStatus.NOT_DOWNLOADED &&
                !listEpisodesRemoved.contains(episode.episodeId)
            ) {
                downloadedEpisodesList.add(episode.episodeId)
            }
        }
        return downloadedEpisodesList
    }

    override fun updateDownloadedEpisodeList(episodeId: String) {
        // Duplicates are skipped. The live data receives this same list instance after it is
        // mutated.
        if (!downloadedEpisodesList.contains(episodeId)) {
            downloadedEpisodesList.add(episodeId)
            activity.uiLiveDataHolder.downloadedContentLiveData.value = downloadedEpisodesList
        }
    }

    /**
     * Runtime completions take precedence over the header. The result is null when neither source
     * has the episode.
     */
    private fun getEpisodeDownloadContent(episode: Episode): EpisodeDownloadContent? {
        return completedEpisodeDownloadContents[episode.episodeId]
            ?: serializedDownloadHeader?.episodes?.firstOrNull {
                it.episodeId == episode.episodeId
            }
    }

    override fun bindEpisodeViewHolder(episodeViewHolder: EpisodeViewHolder, position: Int) {
        // A missing page or an out-of-range position binds nothing, and the holder keeps whatever
        // it showed before.
        magazinePage?.content?.episodesList?.getOrNull(position)?.let { episode ->
            val episodeDownloadContent = getEpisodeDownloadContent(episode)

            // Set up episode details
            setupEpisodeNumberText(episodeViewHolder, episode)
            episodeViewHolder.setupEpisodeTitle(episode)

            episodeViewHolder.setupEpisodeInfoText(
                contentInfoTextBuilder, episode,
                episodeDownloadContent?.initialDownloadUpdate,
                episodeDownloadContent?.licenseRemainingSeconds ?: 0L
            )
            // Set up progression
            episodeViewHolder.setupProgression(episode)

            // Play button click
            val onPlayButtonClickListener = View.OnClickListener {
                // magazinePage is read when the click happens, not when the row is bound.
                serializedPageAdapterListener?.playMagazineContent(
                    detailLink, episode.episodeId, magazinePage?.content
                )
            }

            // Set episode status
            val downloadUpdate = findInitialDownloadUpdate(episode.episodeId, episodeDownloadContent)
            episodeViewHolder.itemView.setOnClickListener { performEpisodeClick(episode) }

            // Set up download button
            setupDownloadButton(episodeViewHolder, episode, episodeDownloadContent)

            // Set up play button
            episodeViewHolder.setupPlayButton(
                episode,
                onPlayButtonClickListener,
                downloadUpdate.status
            )

            // Listen for EpisodeDownloadContent updates with episodeDownloadContentGenericObservable
            attachEpisodeDownloadContentListener(episodeViewHolder, episode)

            // The status is recomputed at press time, so downloads that progressed after binding
            // still count. Returning true consumes the event.
            episodeViewHolder.itemView.setOnLongClickListener {
                val episodeDownload = if (listEpisodesRemoved.contains(episode.episodeId)) {
                    getNotDownloadedDownloadUpdate(episode.episodeId)
                } else {
                    ongoingDownloadCache.getCachedDownloadUpdate(episode.episodeId)
                        ?: downloadUpdate
                }

                // The long-press action runs only outside remove mode, and only for episodes that
                // have some download state.
                if (!isRemoveModeEnabled && episodeDownload.status != DownloadStatus.NOT_DOWNLOADED) {
                    itemLongClick?.invoke(episode)
                }
                true
            }

            val onCheckedChangeListener =
                CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        // The guard keeps the selection free of duplicates if the checkbox reports
                        // checked more than once.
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


            // The remove-mode status checks sources in order: a removed episode shows as not
            // downloaded, otherwise the cached ongoing update is used, otherwise the bind-time
            // update.
            val episodeUpdate = if (listEpisodesRemoved.contains(episode.episodeId)) {
                getNotDownloadedDownloadUpdate(episode.episodeId)
            } else {
                ongoingDownloadCache.getCachedDownloadUpdate(episode.episodeId) ?:
                downloadUpdate
            }

            episodeViewHolder.setUpRemoveMode(
                isRemoveModeEnabled, episodeUpdate,
                listEpisodesToRemove.contains(episode.episodeId),
                defaultEpisodeCheckedId, onCheckedChangeListener, episode, onPlayButtonClickListener
            )
        }
    }

    fun performEpisodeClick(episode: Episode) {
        // When the episode will be downloaded, we need to modify the current popup
        // if it's opened
        popupDownloadUpdateFilter = { downloadUpdates ->
            downloadUpdates.firstOrNull {
                it.contentId == episode.episodeId
            }
        }

        // A click has been done, so we display a popup which contains the
        // necessary information for this episode
        serializedPageAdapterListener?.showPopupDetailContent(
            episode,
            {
                serializedPageAdapterListener?.playMagazineContent(
                    detailLink, episode.episodeId, magazinePage?.content
                )
            },
            serializedPageAdapterListener,
            findInitialDownloadUpdate(episode.episodeId, getEpisodeDownloadContent(episode)),
            contentCategory,
            episodesOcsPlayerContents,
            {
                // The dialog is dismissed, so we don't
                // update it anymore as soon as the
                // download is completed
                popupDownloadUpdateFilter = null
            },
            popupDownloadUpdateObservable
        )
    }

    private fun setupEpisodeNumberText(
        episodeViewHolder: EpisodeViewHolder,
        episode: Episode
    ) {
        // The episode's menuTitle serves as the number label.
        episodeViewHolder.episodeNumberTextView.text = episode.menuTitle
    }

    fun getSelectedEpisodesIdsToDelete(): List<String> {
        // Returns the live selection list itself, so later selections and clears change what a
        // caller holds.
        return listEpisodesToRemove
    }
}

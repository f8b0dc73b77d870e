/*
 * Provides the base RecyclerView adapter for a series page. In normal mode the rows are an
 * optional pitch header, then the episode rows, then one footer of additional content sets; in
 * remove mode every row is an episode. Subclasses supply the episode data and bind episode rows,
 * using setupDownloadButton and attachEpisodeDownloadContentListener to wire up download state. A
 * row's first download state comes from the ongoing download cache, then from the episode's
 * download content, then from a not-downloaded default; later changes arrive through listeners on
 * the cache and on the shared observable. boundEpisodeIdByHolder records which episode each
 * recycled holder shows, so late callbacks leave rows that have moved on untouched.
 */
package fr.fenroren.ocs.screens.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.fenroren.ocs.commons.app.models.GenericChangeListener
import fr.fenroren.ocs.commons.app.models.GenericObservable
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent.EpisodeDownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder

abstract class AbstractSerializedPageAdapter(
    private val context: Context,
    protected val contentInfoTextBuilder: ContentInfoTextBuilder,
    private val imageLoaderHelper: ImageLoaderHelper,
    private val logger: Logger
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private val CONTENT_TYPE_HEADER = 1
    private val CONTENT_TYPE_EPISODE = 2
    private val CONTENT_TYPE_FOOTER = 3

    /**
     * When true, the list holds only episode rows with no header or footer, and adapter positions
     * are episode indexes unchanged.
     */
    var isRemoveModeEnabled = false
        protected set
    protected var serializedPageAdapterListener: SerializedPageAdapterListener? = null

    /**
     * When true, adds a leading pitch row and shifts every episode position down by one.
     */
    protected var shouldDisplayPitchAsHeader = true

    protected val ongoingDownloadCache = OngoingDownloadCache()

    /**
     * Keyed by episode id, this holds the listener last registered on the observable for that
     * episode, so binding the episode again replaces it instead of stacking another.
     */
    protected val episodeDownloadContentGenericObservableListeners =
        mutableMapOf<String, GenericChangeListener<List<EpisodeDownloadContent>>>()

    /**
     * Holders are recycled, so a callback can fire after its holder has been rebound to another
     * episode; both listener kinds compare against this map before drawing.
     */
    private val boundEpisodeIdByHolder = mutableMapOf<EpisodeViewHolder, String>()

    /**
     * Starts as an empty list, and listeners read only the first element of each emitted list.
     */
    protected val episodeDownloadContentGenericObservable: GenericObservable<List<EpisodeDownloadContent>> =
        object : GenericObservable<List<EpisodeDownloadContent>>() {
            override fun getInitialValue(): List<EpisodeDownloadContent> = emptyList()
        }

    abstract val episodesOcsPlayerContents: List<OcsPlayerContent>
    abstract val pitchText: String?
    abstract val additionalContentSets: List<AdditionalContentSet>
    abstract val contentCategory: ContentCategory
    abstract val episodeCount: Int

    abstract fun updateRemoveMode(removeModeParameters: UiLiveDataHolder.RemoveModeParameters?)
    abstract fun unCheckAllDownloads()
    abstract fun checkAllDownloads()

    abstract fun updateShouldDisplayPitchAsHeader(shouldDisplayPitchAsHeader: Boolean)

    /**
     * Example: with 10 episodes there are 12 rows with the pitch header (header, 10 episodes,
     * footer), 11 without it, and 10 in remove mode.
     */
    override fun getItemCount(): Int {
        return if (isRemoveModeEnabled) {
            episodeCount
        } else {
            episodeCount + if (shouldDisplayPitchAsHeader) 2 else 1
        }
    }

    abstract val downloadedEpisodeList: List<String>
    abstract fun updateDownloadedEpisodeList(episodeId: String)
    /**
     * The footer is matched as the last position. With the header and no episodes, itemCount is 2,
     * so position 0 is the header and position 1 the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isRemoveModeEnabled) {
            CONTENT_TYPE_EPISODE
        } else {
            if (shouldDisplayPitchAsHeader) {
                when (position) {
                    0 -> CONTENT_TYPE_HEADER
                    itemCount - 1 -> CONTENT_TYPE_FOOTER
                    else -> CONTENT_TYPE_EPISODE
                }
            } else {
                when (position) {
                    itemCount - 1 -> CONTENT_TYPE_FOOTER
                    else -> CONTENT_TYPE_EPISODE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder

        // In remove mode viewType is ignored and only episode rows are built.
        if (isRemoveModeEnabled) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_episode, parent, false)
            viewHolder = EpisodeViewHolder(view)
        } else {
            if (viewType == CONTENT_TYPE_HEADER) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pitch, parent, false)
                viewHolder = PitchViewHolder(view)
            } else if (viewType == CONTENT_TYPE_FOOTER) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_additional_content_sets, parent, false)
                viewHolder = AdditionalContentSetsViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_episode, parent, false)
                viewHolder = EpisodeViewHolder(view)
            }
        }
        return viewHolder
    }

    abstract fun bindEpisodeViewHolder(
        episodeViewHolder: EpisodeViewHolder,
        position: Int
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isRemoveModeEnabled) {
            // In remove mode the position is passed unshifted because there is no header row.
            bindEpisodeViewHolder(holder as EpisodeViewHolder, position)
        } else {
            if (holder is PitchViewHolder) {
                onBindPitchViewHolder(holder)
            } else if (holder is EpisodeViewHolder) {
                // Example: with the header shown, adapter position 3 binds episode index 2.
                bindEpisodeViewHolder(holder, if (shouldDisplayPitchAsHeader) position - 1 else position)
            } else if (holder is AdditionalContentSetsViewHolder) {
                onBindAdditionalContentsSetsViewHolder(holder)
            }
        }
    }

    private fun onBindPitchViewHolder(pitchViewHolder: PitchViewHolder) {
        // A missing pitch is shown as empty text.
        pitchViewHolder.setupPitchText(pitchText ?: "")
    }

    private fun onBindAdditionalContentsSetsViewHolder(additionalContentSetsViewHolder: AdditionalContentSetsViewHolder) {
        additionalContentSetsViewHolder.setupAdditionalContentsSets(
            context,
            additionalContentSets,
            serializedPageAdapterListener,
            imageLoaderHelper,
            logger
        )
    }

    /**
     * The footer receives the listener when it binds, so a footer bound before this call keeps
     * null and ignores clicks until it is bound again.
     */
    fun attachAdapterListener(serializedPageAdapterListener: SerializedPageAdapterListener) {
        this.serializedPageAdapterListener = serializedPageAdapterListener
    }

    /**
     * Finds the player content whose contentId equals the episode id. Without one, it draws a
     * not-downloaded button and subscribes to no updates. Otherwise it draws the initial state and
     * then subscribes the row to download updates.
     */
    protected fun setupDownloadButton(
        holder: EpisodeViewHolder,
        episode: Episode,
        episodeDownloadContent: EpisodeDownloadContent?
    ) {
        val episodeOcsPlayerContent =
            episodesOcsPlayerContents.firstOrNull { it.contentId == episode.episodeId }
        // Reads the abstract property once so the first draw and the listener share the same
        // category.
        val contentCategory = contentCategory

        episodeOcsPlayerContent?.let {
            serializedPageAdapterListener?.drawDownloadButton(
                holder.downloadButton,
                findInitialDownloadUpdate(episode.episodeId, episodeDownloadContent),
                contentCategory,
                it,
                episodesOcsPlayerContents,
                episode.canBeDownloaded()
            )
            attachDownloadUpdateListener(
                holder,
                episode,
                contentCategory,
                it,
                episodeDownloadContent
            )
        } ?: run { holder.downloadButton.drawForNotDownloaded(false) }
    }

    /**
     * Order of precedence: an ongoing cached update wins over the content's initial update, which
     * wins over the not-downloaded default, so a download in progress is never hidden by older
     * stored state.
     */
    fun findInitialDownloadUpdate(
        episodeId: String,
        episodeDownloadContent: EpisodeDownloadContent?
    ): DownloadUpdate {
        return ongoingDownloadCache.getCachedDownloadUpdate(episodeId)
            ?: episodeDownloadContent?.initialDownloadUpdate
            ?: getNotDownloadedDownloadUpdate(episodeId)
    }

    /**
     * Builds a new NOT_DOWNLOADED update for the given id, with zero in every numeric field.
     */
    protected fun getNotDownloadedDownloadUpdate(episodeId: String): DownloadUpdate {
        return DownloadUpdate(episodeId, 0f, 0, DownloadStatus.NOT_DOWNLOADED, 0, 0, 0, "")
    }

    private fun attachDownloadUpdateListener(
        holder: EpisodeViewHolder,
        episode: Episode,
        contentCategory: ContentCategory,
        episodeOcsPlayerContent: OcsPlayerContent,
        episodeDownloadContent: EpisodeDownloadContent?
    ) {
        // The listener captures this holder and episode, so it checks the holder's current binding
        // each time it fires.
        ongoingDownloadCache.addDownloadUpdatesChangeListener(episode.episodeId,
            object : GenericChangeListener<List<DownloadUpdate>> {
                override fun onValueChanged(newDownloadUpdates: List<DownloadUpdate>) {
                    // Updates for other episodes are ignored. If none concerns this episode, the
                    // button is redrawn from the cached or initial state. A row that now shows
                    // another episode is not drawn.
                    val isBound = boundEpisodeIdByHolder[holder] == episode.episodeId
                    newDownloadUpdates.firstOrNull { downloadUpdate -> downloadUpdate.contentId == episode.episodeId }
                        ?.let { downloadUpdate ->
                            if (isBound) serializedPageAdapterListener?.drawDownloadButton(
                                holder.downloadButton,
                                downloadUpdate,
                                contentCategory,
                                episodeOcsPlayerContent,
                                episodesOcsPlayerContents,
                                episode.canBeDownloaded()
                            )
                            // While removing, the info text is redrawn with no download update and
                            // zero licence seconds, so the download details are cleared.
                            if (isBound && downloadUpdate.status == DownloadStatus.REMOVING) {
                                holder.setupEpisodeInfoText(contentInfoTextBuilder, episode, null, 0)
                            }
                            // This runs even when the row is no longer bound, so the downloaded
                            // list keeps track of episodes that have scrolled off screen.
                            if (downloadUpdate.status != DownloadStatus.NOT_DOWNLOADED) {
                                updateDownloadedEpisodeList(downloadUpdate.contentId)
                            }
                        }
                        ?: also {
                            if (isBound) serializedPageAdapterListener?.drawDownloadButton(
                                holder.downloadButton,
                                findInitialDownloadUpdate(episode.episodeId, episodeDownloadContent),
                                contentCategory,
                                episodeOcsPlayerContent,
                                episodesOcsPlayerContents,
                                episode.canBeDownloaded()
                            )
                        }
                }
            })
    }

    /**
     * Drops the observable listener previously registered for this episode, records the holder's
     * new binding, then registers and remembers a fresh listener. A listener left over from the
     * holder's previous episode stays registered but draws nothing, because its binding check
     * fails.
     */
    protected fun attachEpisodeDownloadContentListener(
        holder: EpisodeViewHolder,
        episode: Episode
    ) {
        episodeDownloadContentGenericObservableListeners[episode.episodeId]?.let {
            episodeDownloadContentGenericObservable.removeListener(it)
        }
        boundEpisodeIdByHolder[holder] = episode.episodeId
        val newListener = object : GenericChangeListener<List<EpisodeDownloadContent>> {
            override fun onValueChanged(newValue: List<EpisodeDownloadContent>) {
                // Only the first emitted content is considered, and the text is redrawn only if it
                // is for this episode and the holder still shows it.
                newValue.getOrNull(0)?.let { episodeDownloadContent ->
                    if (episodeDownloadContent.episodeId == episode.episodeId &&
                        boundEpisodeIdByHolder[holder] == episode.episodeId
                    ) {
                        holder.setupEpisodeInfoText(
                            contentInfoTextBuilder,
                            episode,
                            episodeDownloadContent.initialDownloadUpdate,
                            episodeDownloadContent.licenseRemainingSeconds
                        )
                    }
                }
            }
        }
        // Stored before adding so the next bind of this episode id can find it and remove it.
        episodeDownloadContentGenericObservableListeners[episode.episodeId] = newListener
        episodeDownloadContentGenericObservable.addListener(newListener)
    }
}

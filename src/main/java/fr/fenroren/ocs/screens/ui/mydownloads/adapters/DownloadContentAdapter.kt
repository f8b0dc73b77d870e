/*
 * Shows a downloads list of season headers, episode rows and a footer row, and tracks which
 * episodes are selected for removal. Each item's content subtype picks one of three view types,
 * and each type gets its own layout and view holder. Episode selection is held in one mutable list
 * of episode ids. Row checkboxes, the check-all and uncheck-all calls and the listener all read or
 * change that list. Removing or adding downloads builds a new list from the current one and
 * submits it, and the diff callback works out the row changes.
 */
package fr.fenroren.ocs.screens.ui.mydownloads.adapters

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.ui.OnSelectionChangeListener
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsDetailViewModel
import fr.fenroren.ocs.screens.ui.mydownloads.holders.AbstractDownloadViewHolder
import fr.fenroren.ocs.screens.ui.mydownloads.holders.DownloadEpisodeViewHolder
import fr.fenroren.ocs.screens.ui.mydownloads.holders.DownloadFooterViewHolder
import fr.fenroren.ocs.screens.ui.mydownloads.holders.DownloadSeasonViewHolder
import fr.fenroren.ocs.screens.ui.mydownloads.models.SerializedDownloadHeaderCache

class DownloadContentAdapter(private val contentInfoTextBuilder: ContentInfoTextBuilder,
                             private val logger: Logger, private val vibratorHelper: VibratorHelper) :
        ListAdapter<MyDownloadsDetailViewModel.DownloadContentResult, AbstractDownloadViewHolder>(
                DiffCallback()) {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder maps episode and footer
     * explicitly and sends any other code to the season layout.
     */
    private val CONTENT_TYPE_EPISODE = 1
    private val CONTENT_TYPE_FOOTER = 2
    private val CONTENT_TYPE_SEASON = 3
    private var isRemoveModeEnabled = false
    /**
     * This and the other lateinit fields are only set by attachParameters, so that call must come
     * before any episode or footer row is bound, or reading them throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var actionListener: ActionListener
    private var onEpisodeSelectionListener: OnSelectionChangeListener? = null
    /**
     * Passed to each episode holder on bind; empty when remove mode parameters are null or carry
     * no default id.
     */
    private var defaultEpisodeCheckedId = ""
    private lateinit var abstractScreenActivity: AbstractScreenActivity

    private lateinit var ongoingDownloadCache: OngoingDownloadCache

    private var serializedDownloadHeaderCache: SerializedDownloadHeaderCache? = null
    /**
     * Episode ids currently checked for removal; checking a row skips an id that is already
     * present, so ids stay unique through that path.
     */
    private var listEpisodesToRemove: MutableList<String> = mutableListOf()

    fun updateRemoveMode(removeModeParameters: UiLiveDataHolder.RemoveModeParameters?) {
        // A null parameters object turns remove mode off and clears the default id.
        isRemoveModeEnabled = removeModeParameters?.isEnabled ?: false
        defaultEpisodeCheckedId = removeModeParameters?.defaultContentId.orEmpty()
    }

    fun setOnSelectionChangeListener(listener: OnSelectionChangeListener) {
        this.onEpisodeSelectionListener = listener
    }

    fun attachParameters(abstractScreenActivity: AbstractScreenActivity,
                         actionListener: ActionListener, ongoingDownloadCache: OngoingDownloadCache) {
        this.abstractScreenActivity = abstractScreenActivity
        this.actionListener = actionListener
        this.ongoingDownloadCache = ongoingDownloadCache
    }

    fun setSerializedDownloadHeaderCache(serializedDownloadHeaderCache: SerializedDownloadHeaderCache) {
        this.serializedDownloadHeaderCache = serializedDownloadHeaderCache
    }

    /**
     * Replaces the selection with every episode id in the list, tells the listener, then posts a
     * full rebind to the handler so the rows redraw their checkboxes.
     */
    fun checkAllDownloads(handler: Handler) {
        listEpisodesToRemove.clear()
        listEpisodesToRemove.addAll(getDownloadedEpisodesList())
        onEpisodeSelectionListener?.onEpisodeSelected(listEpisodesToRemove)
        handler.post {
            notifyDataSetChanged()
        }
    }

    fun unCheckAllDownloads(handler: Handler) {
        listEpisodesToRemove.clear()
        onEpisodeSelectionListener?.onEpisodeDeselected(listEpisodesToRemove)
        // Cleared so that later binds no longer hand the default checked id to the episode
        // holders.
        defaultEpisodeCheckedId = ""
        handler.post {
            notifyDataSetChanged()
        }
    }

    /**
     * Walks every position and keeps only episode items; seasons and the footer are skipped, so an
     * empty list or one with no episodes gives an empty result.
     */
    fun getDownloadedEpisodesList(): MutableList<String> {
        val downloadedEpisodes = mutableListOf<String>()
        for (i in 0 until itemCount) {
            val episode = getItem(i).downloadContent
            when (episode) {
                is DownloadContent.EpisodeDownloadContent -> {
                    downloadedEpisodes.add(episode.episodeId)
                }
                else -> {}
            }
        }
        return downloadedEpisodes
    }

    /**
     * Counts episode items the same way getDownloadedEpisodesList filters them, without building a
     * list.
     */
    fun getEpisodesCount(): Int {
        var episodesCount = 0
        for (i in 0 until itemCount) {
            val episode = getItem(i).downloadContent
            when (episode) {
                is DownloadContent.EpisodeDownloadContent -> {
                    episodesCount++
                }
                else -> {}
            }
        }
        return episodesCount
    }

    /**
     * The when covers the three content subtypes with no else branch, so a new subtype would have
     * to be handled here.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position).downloadContent) {
        is DownloadContent.EpisodeDownloadContent -> CONTENT_TYPE_EPISODE
        is DownloadContent.FooterDownloadContent -> CONTENT_TYPE_FOOTER
        is DownloadContent.SeasonDownloadContent -> CONTENT_TYPE_SEASON
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractDownloadViewHolder = if (viewType == CONTENT_TYPE_EPISODE) {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_download_content_episode, parent, false)

        DownloadEpisodeViewHolder(view)
    } else if (viewType == CONTENT_TYPE_FOOTER) {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_download_content_footer, parent, false)

        DownloadFooterViewHolder(view)
    } else {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_download_content_season, parent, false)

        DownloadSeasonViewHolder(view)
    }


    override fun onBindViewHolder(holder: AbstractDownloadViewHolder, position: Int) {
        val downloadContentResult = getItem(position) ?: return

        if (holder is DownloadEpisodeViewHolder) {
            // This cast relies on getItemViewType having picked the episode layout only for
            // episode content.
            val episode = downloadContentResult.downloadContent as DownloadContent.EpisodeDownloadContent

            val onCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    // Recomputed on every toggle so the all-selected check compares against the
                    // episodes in the list right now.
                    val episodesList = getDownloadedEpisodesList()

                    when {
                        isChecked -> {
                            if (!listEpisodesToRemove.contains(episode.episodeId)) {
                                listEpisodesToRemove.add(episode.episodeId)
                            }
                            onEpisodeSelectionListener?.onEpisodeSelected(listEpisodesToRemove)
                            // For example, with 3 episodes and 2 already selected, checking the
                            // third makes the size 3, which equals 3, so the screen's
                            // downloaded-content checkbox is set to true.
                            if (listEpisodesToRemove.size == episodesList.size) {
                                abstractScreenActivity.uiLiveDataHolder.downloadedContentCheckboxLiveData.value = true
                            }
                        }
                        else -> {
                            if (listEpisodesToRemove.contains(episode.episodeId)) {
                                listEpisodesToRemove.remove(episode.episodeId)
                            }
                            onEpisodeSelectionListener?.onEpisodeDeselected(listEpisodesToRemove)
                            // Any uncheck that leaves fewer selected ids than episodes turns the
                            // screen's checkbox off; with 3 of 3 selected, unchecking one leaves
                            // 2, so it becomes false.
                            if (listEpisodesToRemove.size != episodesList.size) {
                                abstractScreenActivity.uiLiveDataHolder.downloadedContentCheckboxLiveData.value = false
                            }
                        }
                    }
                }
            }

            // The checked flag is read from the selection list, not from the view, so a recycled
            // row shows the state for its own episode id.
            holder.bind(position, downloadContentResult, contentInfoTextBuilder, actionListener, abstractScreenActivity,
                    ongoingDownloadCache, serializedDownloadHeaderCache, isRemoveModeEnabled, defaultEpisodeCheckedId,
                    listEpisodesToRemove.contains((downloadContentResult.downloadContent as DownloadContent.EpisodeDownloadContent).episodeId),
                    onCheckedChangeListener, vibratorHelper)
        } else if (holder is DownloadFooterViewHolder) {
            holder.bind(actionListener, ongoingDownloadCache, serializedDownloadHeaderCache, isRemoveModeEnabled)
        } else if (holder is DownloadSeasonViewHolder) {
            holder.bind(downloadContentResult)
        }
    }

    fun onDownloadRemoved(removedDownloadIdsList: List<String>) {
        // Keep footer and seasons, and only the episodes that were not removed
        val currentList = currentList.filter {

            when (it.downloadContent) {
                is DownloadContent.FooterDownloadContent -> true
                is DownloadContent.SeasonDownloadContent -> true
                is DownloadContent.EpisodeDownloadContent -> !removedDownloadIdsList.contains(
                        (it.downloadContent as DownloadContent.EpisodeDownloadContent).episodeId)
            }
        }.toMutableList()

        // By removing an episode, we may have removed the last episode of a season as well
        // => make sure we do not keep empty seasons
        val seasonsToBeRemoved = currentList.filterIndexed { index, result ->
            if (result.downloadContent is DownloadContent.SeasonDownloadContent) {
                // getOrNull gives null for the last item, and null is not an episode, so a season
                // at the very end also counts as empty.
                val nextItem = currentList.getOrNull(index + 1)
                // Next item may be of type Season (if no episodes downloaded for the season) or Footer
                nextItem?.downloadContent !is DownloadContent.EpisodeDownloadContent
            } else {
                false
            }
        }

        // Continuing the example, Season B is followed by Footer, so it is dropped and Season A,
        // Ep1, Footer remain.
        currentList.removeAll(seasonsToBeRemoved)
        // Asks for the current last row to be rebound now; submitList then applies the filtered
        // list by diffing it against the old one.
        notifyItemChanged(itemCount - 1)
        submitList(currentList)
    }

    /**
     * Copies the current list into a new one so that the list held by the adapter is not changed
     * before submitList runs.
     */
    fun onDownloadAdded(newDownloadContentResultsList: List<MyDownloadsDetailViewModel.DownloadContentResult>) {
        val currentList = arrayListOf<MyDownloadsDetailViewModel.DownloadContentResult>()

        this.currentList.forEach {
            currentList.add(it)
        }

        newDownloadContentResultsList.forEach {
            // Each new result goes just before the current last item, and in the order given, so
            // that last item stays at the end; adding A then B to Season, Ep1, Footer gives
            // Season, Ep1, A, B, Footer.
            currentList.add(currentList.size - 1, it)
        }

        notifyItemChanged(itemCount - 1)
        submitList(currentList)
    }

    /**
     * Returns the same list the adapter keeps changing, so later selection changes are visible to
     * the caller.
     */
    fun getSelectedEpisodesIdsToDelete(): List<String> = listEpisodesToRemove

    /**
     * Callbacks the rows use for page redirects, playback of an offline playlist and downloading a
     * next episode; it is handed to the episode and footer holders.
     */
    interface ActionListener {
        fun onRedirectToPage(detailLink: String, contentId: String?)
        fun onPlay(offlinePlaylist: List<OcsPlayerContent>)
        fun onDownloadEpisode(contentCategory: ContentCategory, nextEpisode: OcsPlayerContent, offlinePlaylist: List<OcsPlayerContent>)
    }

    private class DiffCallback :
            DiffUtil.ItemCallback<MyDownloadsDetailViewModel.DownloadContentResult>() {

        override fun areItemsTheSame(oldItem: MyDownloadsDetailViewModel.DownloadContentResult,
                                     newItem: MyDownloadsDetailViewModel.DownloadContentResult): Boolean {

            // Identity and content checks both use equals, so any changed field makes the diff
            // treat the item as removed and a new one inserted, instead of updated in place.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: MyDownloadsDetailViewModel.DownloadContentResult,
                                        newItem: MyDownloadsDetailViewModel.DownloadContentResult): Boolean {

            return oldItem == newItem
        }
    }
}

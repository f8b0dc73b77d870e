/*
 * A RecyclerView list adapter that shows downloaded items as two kinds of header rows: a single
 * content, or a series that groups several episodes. Each bind hands a row holder its data, the
 * remove-mode flags and a checkbox listener built for that row. The checkbox listeners, the
 * check-all and uncheck-all calls, and the bind code all share one mutable list of selected ids.
 * That list is sent to the selection listener and is returned by getSelectedEpisodesIdsToDelete.
 * attachParameters has to run before any bind or list query, because those read its lateinit
 * fields. onDownloadRemoved filters and resubmits the rows, and onDownloadAdded only rebinds the
 * matching series rows.
 */
package fr.fenroren.ocs.screens.ui.mydownloads.adapters

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.ui.OnSelectionChangeListener
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsViewModel
import fr.fenroren.ocs.screens.ui.mydownloads.holders.AbstractDownloadViewHolder
import fr.fenroren.ocs.screens.ui.mydownloads.holders.DownloadSerializedHeaderViewHolder
import fr.fenroren.ocs.screens.ui.mydownloads.holders.DownloadUnitaryHeaderViewHolder

import kotlinx.coroutines.CoroutineScope

/**
 * Rows come from submitList. DiffCallback then decides which rows are inserted, removed or
 * rebound.
 */
class DownloadHeaderAdapter(
    private val expandMode: Mode,
    private val imageLoaderHelper: ImageLoaderHelper,
    private val contentInfoTextBuilder: ContentInfoTextBuilder,
    private val logger: Logger,
    private val vibratorHelper: VibratorHelper
) : ListAdapter<MyDownloadsViewModel.DownloadHeaderResult, AbstractDownloadViewHolder>(DiffCallback()) {
    /**
     * This and the other lateinit fields below are set only by attachParameters. Reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var platforms: Platforms

    private lateinit var abstractScreenActivity: AbstractScreenActivity

    private lateinit var ioCoroutineScope: CoroutineScope

    private lateinit var mainCoroutineScope: CoroutineScope

    private lateinit var actionListener: ActionListener

    private lateinit var ongoingDownloadCache: OngoingDownloadCache

    /**
     * Read at each bind and passed to the holders, so a change takes effect only for rows bound
     * after it.
     */
    private var isRemoveModeEnabled: Boolean = false

    /**
     * Passed to every holder on bind. It is reset to empty when updateRemoveMode gets null and in
     * unCheckAllDownloads.
     */
    private var defaultEpisodeCheckedId: String = ""

    /**
     * Selected ids: content ids of single rows and episode ids of series rows. The same list
     * instance goes to the selection listener and out of getSelectedEpisodesIdsToDelete, so
     * holders of it see later changes.
     */
    private var listEpisodesToRemove: MutableList<String> = mutableListOf()

    private var onEpisodeSelectionListener: OnSelectionChangeListener? = null

    /**
     * View type codes from getItemViewType. onCreateViewHolder treats any code other than unitary
     * as serialized.
     */
    private val HEADER_TYPE_UNITARY = 1

    private val HEADER_TYPE_SERIALIZED = 2

    /**
     * Starts at -1, which no adapter position equals, so no row reports itself as tapped until
     * setTapPosition is called.
     */
    private var tapPosition: Int = -1

    fun updateRemoveMode(removeModeParameters: UiLiveDataHolder.RemoveModeParameters?) {
        // A null parameter object turns remove mode off and clears the default checked id.
        isRemoveModeEnabled = removeModeParameters?.isEnabled ?: false
        defaultEpisodeCheckedId = removeModeParameters?.defaultContentId ?: ""
    }

    fun setOnSelectionChangeListener(listener: OnSelectionChangeListener) {
        this.onEpisodeSelectionListener = listener
    }

    /**
     * Replaces the selection with every id in the current rows and reports it as selected. The
     * full rebind is posted to the handler rather than run inside this call. Rows then rebind
     * against the filled list and show as checked.
     */
    fun checkAllDownloads(handler: Handler) {
        listEpisodesToRemove.clear()
        listEpisodesToRemove.addAll(getDownloadedContentList())
        onEpisodeSelectionListener?.onEpisodeSelected(listEpisodesToRemove)
        handler.post {
            notifyDataSetChanged()
        }
    }

    /**
     * Empties the selection and reports it as deselected. It also clears the default id so the
     * posted rebind no longer passes it to the holders.
     */
    fun unCheckAllDownloads(handler: Handler) {
        listEpisodesToRemove.clear()
        onEpisodeSelectionListener?.onEpisodeDeselected(listEpisodesToRemove)
        defaultEpisodeCheckedId = ""
        handler.post {
            notifyDataSetChanged()
        }
    }

    /**
     * Single rows add their contentId when it is non-null, and series rows add every episode id
     * from their cache. Duplicates are kept. Example: rows [single A, series with e1 and e2] give
     * [A, e1, e2].
     */
    fun getDownloadedContentList(): List<String> {
        val downloadedContentList = mutableListOf<String>()
        for (i in 0 until itemCount) {
            val item = getItem(i)
            if (item is MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult) {
                item.downloadHeader.ocsPlayerContent.contentId?.let {
                    downloadedContentList.add(
                        it
                    )
                }
            } else if (item is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult) {
                // Needs ongoingDownloadCache, so attachParameters must already have run.
                item.serializedDownloadHeaderCache
                    .getEpisodeDownloadContentsList(ongoingDownloadCache).forEach { episode ->
                        downloadedContentList.add(episode.episodeId)
                    }
            }
        }
        return downloadedContentList
    }

    /**
     * Passed unchanged to each series holder on bind.
     */
    enum class Mode {
        EXPAND, CLOSE
    }

    /**
     * Holders receive this listener on bind. This adapter itself only calls
     * onLoadTappedPositionView.
     */
    interface ActionListener {

        fun onLoadTappedPositionView(itemView: View)

        fun onPlay(offlinePlaylist: List<OcsPlayerContent>)

        fun onExpandButtonClick(
            position: Int,
            itemView: View,
            serializedDownloadHeader: DownloadHeader.SerializedDownloadHeader,
            ongoingDownloadCache: OngoingDownloadCache
        )

    }

    /**
     * Stores the collaborators that binding and the list queries depend on. Call it before the
     * first submitList or layout pass.
     */
    fun attachParameters(
        platforms: Platforms,
        abstractScreenActivity: AbstractScreenActivity,
        actionListener: ActionListener,
        ioCoroutineScope: CoroutineScope,
        mainCoroutineScope: CoroutineScope,
        ongoingDownloadCache: OngoingDownloadCache
    ) {
        this.platforms = platforms
        this.abstractScreenActivity = abstractScreenActivity
        this.actionListener = actionListener
        this.ioCoroutineScope = ioCoroutineScope
        this.mainCoroutineScope = mainCoroutineScope
        this.ongoingDownloadCache = ongoingDownloadCache
    }

    /**
     * The tap position is not reset after use, so every later rebind of that position calls
     * onLoadTappedPositionView again.
     */
    fun setTapPosition(tapPosition: Int) {
        this.tapPosition = tapPosition

    }

    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so it compiles only while these two result types cover
        // every case.
        return when (getItem(position)) {
            is MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult -> HEADER_TYPE_UNITARY
            is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult -> HEADER_TYPE_SERIALIZED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractDownloadViewHolder {
        return when (viewType) {
            HEADER_TYPE_UNITARY -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_download_header_unitary,
                    parent,
                    false
                )
                DownloadUnitaryHeaderViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_download_header_serialized,
                    parent,
                    false
                )
                DownloadSerializedHeaderViewHolder(
                    view,
                )
            }

        }
    }

    override fun onBindViewHolder(holder: AbstractDownloadViewHolder, position: Int) {
        val item = getItem(position)
        // Built anew on each bind and captures this row's item, so a recycled holder acts on the
        // row it was last bound to.
        val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                when (item) {
                    is MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult -> {
                        val contentId = item.downloadHeader.ocsPlayerContent.contentId
                        if (!contentId.isNullOrEmpty()) {
                            // The contains check keeps each id at most once, so checking a row
                            // twice does not duplicate ids.
                            if (!listEpisodesToRemove.contains(contentId)) {
                                listEpisodesToRemove.add(contentId)
                            }
                        }
                    }

                    is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult -> {
                        // Checking a series header selects all of its episodes at once; empty
                        // episode ids are skipped.
                        item.serializedDownloadHeaderCache
                            .getEpisodeDownloadContentsList(ongoingDownloadCache).forEach { episode ->
                                val episodeId = episode.episodeId
                                if (!episodeId.isNullOrEmpty()) {
                                    if (!listEpisodesToRemove.contains(episodeId)) {
                                        listEpisodesToRemove.add(episodeId)
                                    }
                                }
                            }
                    }
                }
                // Reports the whole selection list after each change, not only the ids of this
                // row.
                onEpisodeSelectionListener?.onEpisodeSelected(listEpisodesToRemove)
                // Only series rows update the header checkbox LiveData. Single rows leave it
                // alone.
                if (item is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult) {
                    abstractScreenActivity.uiLiveDataHolder.downloadedHeaderCheckboxLiveData.value =
                        true
                }
            } else {
                when (item) {
                    is MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult -> {
                        val contentId = item.downloadHeader.ocsPlayerContent.contentId
                        if (!contentId.isNullOrEmpty()) {
                            if (listEpisodesToRemove.contains(contentId)) {
                                listEpisodesToRemove.remove(contentId)
                            }
                        }
                    }

                    is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult -> {
                        // Unchecking a series removes all of its episodes, including any that were
                        // selected one by one elsewhere.
                        item.serializedDownloadHeaderCache
                            .getEpisodeDownloadContentsList(ongoingDownloadCache).forEach { episode ->
                                val episodeId = episode.episodeId
                                if (!episodeId.isNullOrEmpty()) {
                                    if (listEpisodesToRemove.contains(episodeId)) {
                                        listEpisodesToRemove.remove(episodeId)
                                    }
                                }
                            }
                    }
                }
                onEpisodeSelectionListener?.onEpisodeDeselected(listEpisodesToRemove)
                if (item is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult) {
                    abstractScreenActivity.uiLiveDataHolder.downloadedHeaderCheckboxLiveData.value =
                        false
                }
            }
        }
        // Rows are bound only when the list item is non-null; a null item leaves the holder as it
        // was.
        if (item != null) {
            if (holder is DownloadUnitaryHeaderViewHolder) {
                holder.bind(
                    platforms,
                    item,
                    contentInfoTextBuilder,
                    imageLoaderHelper,
                    abstractScreenActivity,
                    ongoingDownloadCache,
                    actionListener,
                    isRemoveModeEnabled,
                    defaultEpisodeCheckedId,
                    listEpisodesToRemove.contains(
                        (item as MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult)
                            .downloadHeader.ocsPlayerContent.contentId
                    ),
                    onCheckedChangeListener,
                    vibratorHelper
                )
            } else if (holder is DownloadSerializedHeaderViewHolder) {
                holder.bind(
                    platforms,
                    position,
                    item,
                    expandMode,
                    contentInfoTextBuilder,
                    imageLoaderHelper,
                    ioCoroutineScope,
                    mainCoroutineScope,
                    ongoingDownloadCache,
                    actionListener,
                    abstractScreenActivity,
                    isRemoveModeEnabled,
                    defaultEpisodeCheckedId,
                    isEpisodeExistsInListToRemove(
                        (item as MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult)
                            .serializedDownloadHeaderCache
                            .getEpisodeDownloadContentsList(ongoingDownloadCache)
                    ),
                    onCheckedChangeListener,
                    vibratorHelper
                )
            }
            // Lets the listener reach the tapped row's view once that row is bound.
            if (position == tapPosition) {
                actionListener.onLoadTappedPositionView(holder.itemView)
            }
        }
    }

    /**
     * Returns true on the first episode found in the selection. Example: episodes [e1, e2] with
     * selection [e2] gives true, and an empty episode list gives false.
     */
    private fun isEpisodeExistsInListToRemove(episodes: List<DownloadContent.EpisodeDownloadContent>): Boolean {
        for (episode in episodes) {
            if (listEpisodesToRemove.contains(episode.episodeId))
                return true
        }
        return false
    }

    /**
     * Builds a new row list and submits it, so rows vanish through the DiffCallback diff rather
     * than a full refresh.
     */
    fun onDownloadRemoved(deletedDownloadIds: List<String>) {
        val newList = currentList.mapNotNull { item ->
            when (item) {
                is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult -> {
                    val serializedDownloadHeaderCache = item.serializedDownloadHeaderCache
                    val episodeDownloadContentsList = serializedDownloadHeaderCache.getEpisodeDownloadContentsList(ongoingDownloadCache)
                    val episodeIds = episodeDownloadContentsList.map { it.episodeId }
                    // A series is dropped only when every one of its episode ids was deleted.
                    // Example: episodes [e1, e2] with deleted [e1] keeps the row. Because
                    // containsAll of an empty list is true, a series with no episodes left in the
                    // cache is also dropped.
                    if (deletedDownloadIds.containsAll(episodeIds)) null else item
                }
                is MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult -> {
                    val contentId = item.downloadHeader.ocsPlayerContent.contentId
                    // A single row is dropped when its content id is among the deleted ids.
                    if (deletedDownloadIds.contains(contentId)) null else item
                }
            }
        }
        submitList(newList)
    }

    /**
     * The row list stays the same here. Each series row whose seriesId matches is rebound so its
     * holder reads the cache again, and single rows are ignored.
     */
    fun onDownloadAdded(seriesId: String) {
        currentList.forEachIndexed { index, item ->
            when (item) {
                is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult ->
                    if (item.serializedDownloadHeaderCache.downloadHeader.seriesId == seriesId) {
                        notifyItemChanged(index)
                    }

                else -> {}
            }

        }

    }

    /**
     * Returns the live selection list, which later checks and unchecks keep changing.
     */
    fun getSelectedEpisodesIdsToDelete(): List<String> {
        return listEpisodesToRemove
    }

    /**
     * Two rows count as the same item only when they are equal. Their contents then count as
     * unchanged when the content id (single) or series id (series) matches, and rows of different
     * kinds never match.
     */
    private class DiffCallback : DiffUtil.ItemCallback<MyDownloadsViewModel.DownloadHeaderResult>() {

        override fun areItemsTheSame(
            oldItem: MyDownloadsViewModel.DownloadHeaderResult,
            newItem: MyDownloadsViewModel.DownloadHeaderResult
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: MyDownloadsViewModel.DownloadHeaderResult,
            newItem: MyDownloadsViewModel.DownloadHeaderResult
        ): Boolean {
            return when {
                oldItem is MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult && newItem is MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult -> {
                    oldItem.downloadHeader.ocsPlayerContent.contentId == newItem.downloadHeader.ocsPlayerContent.contentId
                }

                oldItem is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult && newItem is MyDownloadsViewModel.DownloadHeaderResult.SerializedDownloadHeaderResult -> {
                    oldItem.serializedDownloadHeaderCache.downloadHeader.seriesId == newItem.serializedDownloadHeaderCache.downloadHeader.seriesId
                }

                else -> false
            }

        }

    }

}

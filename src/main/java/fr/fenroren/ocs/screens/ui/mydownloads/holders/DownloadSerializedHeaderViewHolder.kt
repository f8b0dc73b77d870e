/*
 * Binds one series header row in the downloads list: title, episode info text, expand or close
 * control, artwork, a left button that shows the series download state or a play action, and a
 * long press that turns on remove mode. bind only acts on a serialized header result and runs its
 * setup steps in a fixed order, then registers a listener on OngoingDownloadCache keyed by the
 * series id. On each download update, that listener redraws the left button and refreshes the info
 * text. Counts, percents and episode lists are read from SerializedDownloadHeaderCache against
 * OngoingDownloadCache each time they are drawn rather than kept in the holder. The platform
 * decides where remove-mode selection appears: a checkbox in the expand area on phones, or the
 * left button on tablets.
 */
package fr.fenroren.ocs.screens.ui.mydownloads.holders

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import fr.fenroren.ocs.commons.app.models.GenericChangeListener
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.buttons.SerializedDownloadHeaderLeftButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsViewModel.DownloadHeaderResult
import fr.fenroren.ocs.screens.ui.mydownloads.adapters.DownloadHeaderAdapter
import fr.fenroren.ocs.screens.ui.mydownloads.models.SerializedDownloadHeaderCache
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DownloadSerializedHeaderViewHolder(itemView: View) :
    AbstractDownloadViewHolder(itemView) {

    /**
     * Each view is looked up once per holder and force-unwrapped, so a layout missing any of these
     * ids throws when the holder is created, not later during bind.
     */
    private val contentImageView =
        itemView.findViewById<ImageView>(R.id.content_picture)!!
    private val contentTitleView =
        itemView.findViewById<FontTextView>(R.id.content_title)!!
    private val contentInfoView =
        itemView.findViewById<FontTextView>(R.id.content_info)!!
    private val expandArea =
        itemView.findViewById<View>(R.id.expand_area)!!
    private val expandButton =
        itemView.findViewById<ImageView>(R.id.expand_button)!!
    private val expandButtonLabel =
        itemView.findViewById<FontTextView>(R.id.expand_button_label)!!
    private val headerLeftButton = itemView.findViewById<SerializedDownloadHeaderLeftButton>(
        R.id.header_left_button
    )!!

    init {
        // Clipping to the outline makes children such as the artwork follow the rounded background
        // set later by setupBackgroundShape.
        itemView.findViewById<View>(R.id.content_header_root_view).clipToOutline = true
    }

    /**
     * Result kinds other than SerializedDownloadHeaderResult are ignored, so the views keep
     * whatever a previous bind drew. The arguments are passed on to the setup methods and captured
     * by the click and update listeners, so every listener sees the values of the latest bind that
     * created it.
     */
    fun bind(
        platforms: Platforms,
        position: Int,
        downloadHeaderResult: DownloadHeaderResult,
        expandMode: DownloadHeaderAdapter.Mode,
        contentInfoTextBuilder: ContentInfoTextBuilder,
        imageLoaderHelper: ImageLoaderHelper,
        ioCoroutineScope: CoroutineScope,
        mainCoroutineScope: CoroutineScope,
        ongoingDownloadCache: OngoingDownloadCache,
        actionListener: DownloadHeaderAdapter.ActionListener,
        abstractScreenActivity: AbstractScreenActivity,
        isRemoveModeEnabled: Boolean,
        defaultEpisodeCheckedId: String,
        isChecked: Boolean,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener,
        vibratorHelper: VibratorHelper
    ) {
        if (downloadHeaderResult is DownloadHeaderResult.SerializedDownloadHeaderResult) {
            val header = downloadHeaderResult.serializedDownloadHeaderCache.downloadHeader
            val serializedDownloadHeaderCache = downloadHeaderResult.serializedDownloadHeaderCache
            contentTitleView.text = header.seriesTitle
            // The info text is built from the series' episode list as seen through the
            // ongoing-download cache, so it reflects episodes currently being downloaded as well
            // as stored ones.
            setupContentInfoText(serializedDownloadHeaderCache, ongoingDownloadCache, contentInfoTextBuilder)
            setupExpandButton(
                platforms,
                position,
                expandMode,
                header,
                serializedDownloadHeaderCache,
                actionListener,
                ongoingDownloadCache,
                isRemoveModeEnabled,
                defaultEpisodeCheckedId,
                isChecked,
                onCheckedChangeListener
            )
            // The left button is drawn here once, and then again from the update listener
            // registered below whenever the cache reports new download updates.
            setupHeaderLeftButton(
                platforms,
                ioCoroutineScope,
                mainCoroutineScope,
                header,
                serializedDownloadHeaderCache,
                actionListener,
                ongoingDownloadCache,
                isRemoveModeEnabled,
                isChecked,
                onCheckedChangeListener
            )
            setupBackgroundShape(expandMode)
            setupContentImage(
                platforms,
                serializedDownloadHeaderCache,
                ongoingDownloadCache,
                imageLoaderHelper,
                expandMode
            )
            // This call is made on every bind with freshly captured arguments, keyed by
            // header.seriesId, so updates are routed by series rather than by adapter position.
            attachDownloadsUpdatesListener(
                platforms,
                contentInfoTextBuilder,
                ioCoroutineScope,
                mainCoroutineScope,
                header,
                serializedDownloadHeaderCache,
                actionListener,
                ongoingDownloadCache,
                isRemoveModeEnabled,
                isChecked,
                onCheckedChangeListener
            )
            // Returning true consumes the long press, so the root click listener set in
            // setupExpandButton does not also fire.
            itemView.setOnLongClickListener {
                // A long press only switches remove mode on; when it is already on, the press is
                // consumed without vibrating or posting a new value.
                if (!isRemoveModeEnabled) {
                    vibratorHelper.vibrate()
                    abstractScreenActivity.uiLiveDataHolder.removeModeLiveData.value = UiLiveDataHolder.RemoveModeParameters(
                        true,
                        null
                    )
                }
                true
            }
        }
    }

    private fun setupContentInfoText(serializedDownloadHeaderCache: SerializedDownloadHeaderCache, ongoingDownloadCache: OngoingDownloadCache, contentInfoTextBuilder: ContentInfoTextBuilder) {
        contentInfoView.text = contentInfoTextBuilder.createSpannableStringBuilder(
            serializedDownloadHeaderCache.getEpisodeDownloadContentsList(ongoingDownloadCache),
            ongoingDownloadCache
        )
    }

    /**
     * In EXPAND mode the label shows the episode count through a string pattern, so a series with
     * 3 episodes passes 3, and the arrow points down. Any other mode shows the close label with an
     * up arrow.
     */
    private fun setupExpandButton(
        platforms: Platforms,
        position: Int,
        expandMode: DownloadHeaderAdapter.Mode,
        header: DownloadHeader.SerializedDownloadHeader,
        serializedDownloadHeaderCache: SerializedDownloadHeaderCache,
        actionListener: DownloadHeaderAdapter.ActionListener,
        ongoingDownloadCache: OngoingDownloadCache,
        isRemoveModeEnabled: Boolean,
        defaultEpisodeCheckedId: String,
        isChecked: Boolean,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
    ) {
        if (expandMode == DownloadHeaderAdapter.Mode.EXPAND) {
            expandButtonLabel.text = itemView.context.getString(R.string.download_header_count_pattern,
                serializedDownloadHeaderCache.getEpisodeDownloadContentsList(ongoingDownloadCache).size)
            expandButton.setImageDrawable(ContextCompat.getDrawable(itemView.context,
                    R.drawable.ic_arrow_down))
        } else {
            expandButtonLabel.text = itemView.context.getString(R.string.popup_close)
            expandButton.setImageDrawable(ContextCompat.getDrawable(itemView.context,
                    R.drawable.ic_arrow_up))
        }
        // In remove mode the arrow is hidden and the root's click listener is cleared, so tapping
        // the header no longer expands or collapses it.
        if (isRemoveModeEnabled) {
            expandButton.visibility = View.GONE
            // The label stays visible only on a phone in EXPAND mode, where it still shows the
            // episode count.
            if (expandMode == DownloadHeaderAdapter.Mode.EXPAND && platforms == Platforms.ANDROID_PHONE) {
                expandButtonLabel.visibility = View.VISIBLE
            } else {
                expandButtonLabel.visibility = View.GONE
            }
            itemView.findViewById<View>(R.id.content_header_root_view).setOnClickListener(null)
            if (platforms == Platforms.ANDROID_PHONE) {
                val episodeCheckbox = itemView.findViewById<AppCompatCheckBox>(R.id.episode_checkbox)
                // The checkbox is made visible only in EXPAND mode; in other modes its visibility
                // is not touched here.
                if (expandMode == DownloadHeaderAdapter.Mode.EXPAND) {
                    episodeCheckbox.visibility = View.VISIBLE
                }
                // The stored state is applied with no listener attached, so restoring it is
                // reported neither to this bind's listener nor to a previous bind's.
                episodeCheckbox.setOnCheckedChangeListener(null)
                episodeCheckbox.isChecked = isChecked
                episodeCheckbox.setOnCheckedChangeListener(onCheckedChangeListener)
                // This runs after the listener is attached, so when the row's series id matches
                // defaultEpisodeCheckedId and the stored state was unchecked, the forced check is
                // reported through onCheckedChangeListener like a user tap.
                if (header.seriesId == defaultEpisodeCheckedId) {
                    episodeCheckbox.isChecked = true
                }
            }
        } else {
            expandButton.visibility = View.VISIBLE
            expandButtonLabel.visibility = View.VISIBLE
            if (platforms == Platforms.ANDROID_PHONE) {
                // Outside remove mode the phone checkbox is hidden. Tablets show removal state in
                // the left button instead.
                itemView.findViewById<AppCompatCheckBox>(R.id.episode_checkbox).visibility = View.GONE
            }
            // The position captured at bind time is passed to the listener, so the row must be
            // rebound after it moves for the click to report the right index.
            itemView.findViewById<View>(R.id.content_header_root_view).setOnClickListener {
                actionListener.onExpandButtonClick(position, itemView, header, ongoingDownloadCache)
            }
        }
    }

    private fun setupBackgroundShape(expandMode: DownloadHeaderAdapter.Mode) {
        // EXPAND mode uses a fully rounded dark background, and other modes use rounded_top_bg;
        // the clipping set in init applies that shape to the artwork as well.
        val shapeResId = if (expandMode == DownloadHeaderAdapter.Mode.EXPAND) {
            R.drawable.rounded_bg_grey_dark
        } else {
            R.drawable.rounded_top_bg
        }
        val view = itemView.findViewById<View>(R.id.content_header_root_view)
        view.background = ContextCompat.getDrawable(itemView.context, shapeResId)
    }

    private fun setupContentImage(
        platforms: Platforms,
        serializedDownloadHeaderCache: SerializedDownloadHeaderCache,
        ongoingDownloadCache: OngoingDownloadCache,
        imageLoaderHelper: ImageLoaderHelper,
        expandMode: DownloadHeaderAdapter.Mode
    ) {
        // The artwork comes from the first episode in the list. An empty list or a null URL gives
        // an empty string, and then no image load is issued.
        val currentImageUrl = serializedDownloadHeaderCache.getEpisodeDownloadContentsList(ongoingDownloadCache).getOrNull(0)?.imageUrl ?: ""
        if (currentImageUrl.isNotEmpty()) {
            // Both trailing radii follow the same rule: 25f on a phone in EXPAND mode, and 0f on a
            // phone in CLOSE mode or on any tablet. The first two radii passed are always 25f.
            val cornerRadius = if (platforms == Platforms.ANDROID_PHONE) {
                if (expandMode == DownloadHeaderAdapter.Mode.CLOSE) {
                    0f
                } else {
                    25f
                }
            } else 0f
            val bottomCornerRadius = if (platforms == Platforms.ANDROID_PHONE) {
                if (expandMode == DownloadHeaderAdapter.Mode.CLOSE) {
                    0f
                } else {
                    25f
                }
            } else 0f
            imageLoaderHelper.loadRoundedImage(
                currentImageUrl,
                contentImageView,
                25f,
                25f,
                cornerRadius,
                bottomCornerRadius
            )
        }
    }

    private fun attachDownloadsUpdatesListener(
        platforms: Platforms,
        contentInfoTextBuilder: ContentInfoTextBuilder,
        ioCoroutineScope: CoroutineScope,
        mainCoroutineScope: CoroutineScope,
        header: DownloadHeader.SerializedDownloadHeader,
        serializedDownloadHeaderCache: SerializedDownloadHeaderCache,
        actionListener: DownloadHeaderAdapter.ActionListener,
        ongoingDownloadCache: OngoingDownloadCache,
        isRemoveModeEnabled: Boolean,
        isChecked: Boolean,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
    ) {
        ongoingDownloadCache.addDownloadUpdatesChangeListener(header.seriesId, object : GenericChangeListener<List<DownloadUpdate>> {
            override fun onValueChanged(newValue: List<DownloadUpdate>) {
                // The left button is redrawn on every update delivered for this series id, even
                // when no update matches one of its episodes.
                setupHeaderLeftButton(
                    platforms,
                    ioCoroutineScope,
                    mainCoroutineScope,
                    header,
                    serializedDownloadHeaderCache,
                    actionListener,
                    ongoingDownloadCache,
                    isRemoveModeEnabled,
                    isChecked,
                    onCheckedChangeListener
                )
                // Keep only the updates that concern an episode of this series
                val downloadUpdates = newValue.filter {
                    // Each update is matched by comparing its contentId with the episodeId of
                    // every episode in the series' list.
                    serializedDownloadHeaderCache.getEpisodeDownloadContentsList(ongoingDownloadCache).any { content ->
                        (content.episodeId == it.contentId)
                    }
                }
                // Only a completed matching download changes the info text. Progress, queue or
                // failure updates change only the left button.
                if (downloadUpdates.isNotEmpty() && downloadUpdates.any { it.status == DownloadStatus.COMPLETED }) {
                    setupContentInfoText(serializedDownloadHeaderCache, ongoingDownloadCache, contentInfoTextBuilder)
                }
            }
        })
    }

    private fun setupHeaderLeftButton(
        platforms: Platforms,
        ioCoroutineScope: CoroutineScope,
        mainCoroutineScope: CoroutineScope,
        header: DownloadHeader.SerializedDownloadHeader,
        serializedDownloadHeaderCache: SerializedDownloadHeaderCache,
        actionListener: DownloadHeaderAdapter.ActionListener,
        ongoingDownloadCache: OngoingDownloadCache,
        isRemoveModeEnabled: Boolean,
        isChecked: Boolean,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
    ) {
        // The checks run in priority order: failed, then stopped, then downloading, then queued,
        // and otherwise play. For example, a series with one failed and one downloading episode
        // shows the error state.
        when {
            serializedDownloadHeaderCache.hasFailedDownloadUpdateInSeries(ongoingDownloadCache) -> {
                // Remove mode on a tablet replaces the status drawing with the selection control.
                // That control receives the series' episode count and the stored checked state.
                if (isRemoveModeEnabled && platforms == Platforms.ANDROID_TABLET) {
                    headerLeftButton.drawForRemoveMode(
                        header.episodes.size,
                        isChecked,
                        onCheckedChangeListener
                    )
                } else {
                    // The error state is given only the series-wide percent, not completed or
                    // total counts.
                    headerLeftButton.drawForError(serializedDownloadHeaderCache.getGlobalPercent(ongoingDownloadCache))
                }
            }

            serializedDownloadHeaderCache.hasStoppedDownloadUpdateInCache(ongoingDownloadCache) -> {
                if (isRemoveModeEnabled && platforms == Platforms.ANDROID_TABLET) {
                    headerLeftButton.drawForRemoveMode(
                        header.episodes.size,
                        isChecked,
                        onCheckedChangeListener
                    )
                } else {
                    // Stopped, downloading and queued states all receive the same three values:
                    // completed count, total count and global percent. For example, 2 completed of
                    // 5 shows 2 and 5 with the cache's percent.
                    headerLeftButton.drawForStopped(
                        serializedDownloadHeaderCache.getCompletedDownloadContentIds(ongoingDownloadCache).size,
                        serializedDownloadHeaderCache.getTotalCount(ongoingDownloadCache),
                        serializedDownloadHeaderCache.getGlobalPercent(ongoingDownloadCache)
                    )
                }
            }

            serializedDownloadHeaderCache.hasDownloadingDownloadUpdateInSeries(ongoingDownloadCache) -> {
                if (isRemoveModeEnabled && platforms == Platforms.ANDROID_TABLET) {
                    headerLeftButton.drawForRemoveMode(
                        header.episodes.size,
                        isChecked,
                        onCheckedChangeListener
                    )
                } else {
                    headerLeftButton.drawForDownloading(
                        serializedDownloadHeaderCache.getCompletedDownloadContentIds(ongoingDownloadCache).size,
                        serializedDownloadHeaderCache.getTotalCount(ongoingDownloadCache),
                        serializedDownloadHeaderCache.getGlobalPercent(ongoingDownloadCache)
                    )
                }
            }

            serializedDownloadHeaderCache.hasQueuedDownloadUpdateInSeries(ongoingDownloadCache) -> {
                if (isRemoveModeEnabled && platforms == Platforms.ANDROID_TABLET) {
                    headerLeftButton.drawForRemoveMode(
                        header.episodes.size,
                        isChecked,
                        onCheckedChangeListener
                    )
                } else {
                    headerLeftButton.drawForQueued(
                        serializedDownloadHeaderCache.getCompletedDownloadContentIds(ongoingDownloadCache).size,
                        serializedDownloadHeaderCache.getTotalCount(ongoingDownloadCache),
                        serializedDownloadHeaderCache.getGlobalPercent(ongoingDownloadCache)
                    )
                }
            }

            else -> {
                // When nothing is failed, stopped, downloading or queued, the playlist is computed
                // on the IO scope and awaited inside a main-scope coroutine, so the button is
                // drawn on the main scope. The button is drawn after that wait, not right away.
                mainCoroutineScope.launch {
                    val playlist = ioCoroutineScope.async {
                        serializedDownloadHeaderCache.getPlaylistFromNextEpisodeToWatch(ongoingDownloadCache)
                    }.await()

                    // An empty playlist leaves the left button as it was. Otherwise the first
                    // entry is the episode the play action starts from.
                    playlist.getOrNull(0)?.let { ocsPlayerContent ->
                        // "S<season> | E<episode>", or the start of the menu title when there is no season number
                        val contentLabel = run {
                            when {
                                // A content that is not serialized gets an empty label. A
                                // serialized content with season 0 gets the first five characters
                                // of its menu title, or an empty label when that title is null.
                                // Season 2, episode 5 gives "S2 | E5".
                                ocsPlayerContent !is SerializedOcsPlayerContent || ocsPlayerContent.seasonNumber == 0 -> {
                                    (ocsPlayerContent as? SerializedOcsPlayerContent)?.menuTitle?.take(5) ?: ""
                                }

                                else -> {
                                    "S${ocsPlayerContent.seasonNumber} | E${ocsPlayerContent.episodeNumber}"
                                }
                            }
                        }

                        // The click passes the whole playlist, not just its first entry, to
                        // onPlay.
                        headerLeftButton.drawForPlay(
                            contentLabel,
                            isRemoveModeEnabled,
                            View.OnClickListener { actionListener.onPlay(playlist) }
                        )
                        // In tablet remove mode the play drawing is immediately replaced by the
                        // selection control. This happens only after the playlist has loaded and
                        // is not empty.
                        if (platforms == Platforms.ANDROID_TABLET && isRemoveModeEnabled) {
                            headerLeftButton.drawForRemoveMode(
                                header.episodes.size,
                                isChecked,
                                onCheckedChangeListener
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Fills one row of the downloads list for a single piece of content and keeps it current while a
 * download runs. bind reads the header result, draws the title, info text, rounded image, play
 * button, progress bar and download button, and then sets up remove mode. The download status
 * comes from OngoingDownloadCache first and falls back to the header's initial update. bind then
 * registers a listener on that cache that redraws the buttons as updates arrive. boundItemId lets
 * a listener from an earlier bind skip a row that now shows other content, and
 * completedDownloadUpdate keeps the last completed update so the row can be drawn again from it.
 */
package fr.fenroren.ocs.screens.ui.mydownloads.holders

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatCheckBox
import fr.fenroren.ocs.commons.app.models.GenericChangeListener
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.buttons.PlayButton
import fr.fenroren.ocs.commons.app.ui.buttons.SerializedDownloadHeaderLeftButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel.DownloadButtonOrigin
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader.UnitaryDownloadHeader
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsViewModel.DownloadHeaderResult
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsViewModel.DownloadHeaderResult.UnitaryDownloadHeaderResult
import fr.fenroren.ocs.screens.ui.mydownloads.adapters.DownloadHeaderAdapter.ActionListener
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import kotlin.math.roundToInt

class DownloadUnitaryHeaderViewHolder(itemView: View) : AbstractDownloadViewHolder(itemView) {

    private val contentImageView: ImageView = itemView.findViewById(R.id.content_picture)
    private val contentTitleView: FontTextView = itemView.findViewById(R.id.content_title)
    private val contentInfoView: FontTextView = itemView.findViewById(R.id.content_info)
    private val downloadButton: DownloadButton = itemView.findViewById(R.id.download_button)
    private val contentProgression: ProgressBar = itemView.findViewById(R.id.content_progression)

    val playButton: PlayButton = itemView.findViewById(R.id.play_button)
    // The content this row shows now.
    private var boundItemId = ""
    /**
     * Used only on phones, and only in remove mode for content that has some download state;
     * tablets use headerLeftButton instead.
     */
    val episodeCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.episode_checkbox)

    /**
     * Set by the update listener when this content reaches COMPLETED and cleared at the start of
     * each bind, so a completion never carries over to other content shown in the same row.
     */
    private var completedDownloadUpdate: DownloadUpdate? = null

    init {
        // Clip the header content to the root view's outline.
        itemView.findViewById<View>(R.id.content_header_root_view).clipToOutline = true
    }

    /**
     * Shown only on tablets, and only in remove mode; setUpRemoveMode hides it again when remove
     * mode is off.
     */
    private val headerLeftButton =
        itemView.findViewById<SerializedDownloadHeaderLeftButton>(R.id.header_left_button)

    /**
     * Does nothing unless the result is a UnitaryDownloadHeaderResult, so any other result leaves
     * the row as it was.
     */
    fun bind(
        platforms: Platforms,
        downloadHeaderResult: DownloadHeaderResult,
        contentInfoTextBuilder: ContentInfoTextBuilder,
        imageLoaderHelper: ImageLoaderHelper,
        abstractScreenActivity: AbstractScreenActivity,
        ongoingDownloadCache: OngoingDownloadCache,
        actionListener: ActionListener,
        isRemoveModeEnabled: Boolean,
        defaultEpisodeCheckedId: String,
        isChecked: Boolean,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener,
        vibratorHelper: VibratorHelper
    ) {
        (downloadHeaderResult as? UnitaryDownloadHeaderResult)?.let { unitaryDownloadHeaderResult ->
            val downloadHeader = unitaryDownloadHeaderResult.downloadHeader
            completedDownloadUpdate = null
            contentTitleView.text = downloadHeader.ocsPlayerContent.title
            setupContentInfoText(
                downloadHeader,
                downloadHeader.bytes,
                contentInfoTextBuilder
            )
            // Phones get 25f of top and bottom margin on the image and other platforms get none;
            // the two 25f values before them are passed the same way on every platform.
            val topMargin = if (platforms == Platforms.ANDROID_PHONE) 25f else 0f
            val bottomMargin = if (platforms == Platforms.ANDROID_PHONE) 25f else 0f
            imageLoaderHelper.loadRoundedImage(
                downloadHeader.ocsPlayerContent.imageUrl.orEmpty(),
                contentImageView,
                25f,
                25f,
                topMargin,
                bottomMargin
            )
            // Drawn from the header's initial status here, then drawn again by setUpRemoveMode
            // below, whose call decides what the row finally shows.
            playButton.drawButton(downloadHeader.initialDownloadUpdate.status == DownloadStatus.COMPLETED)
            // The click listener is set only when the button reports itself enabled and remove
            // mode is off; otherwise bind sets no play listener.
            if (playButton.isEnabled && !isRemoveModeEnabled) {
                playButton.setOnClickListener { _ ->
                    actionListener.onPlay(listOf(downloadHeader.ocsPlayerContent))
                }
            }
            // A cached update for this content takes precedence over the one stored in the header,
            // so an ongoing download shows its live state right away. A null contentId is looked
            // up as an empty key.
            val downloadUpdate =
                ongoingDownloadCache.getCachedDownloadUpdate(downloadHeader.ocsPlayerContent.contentId.orEmpty())
                    ?: downloadHeader.initialDownloadUpdate
            drawDownloadButton(
                downloadHeader,
                downloadUpdate,
                abstractScreenActivity,
                isRemoveModeEnabled
            )
            // The position is rounded first, so 0.4 becomes 0 and hides the bar, while 37.6 shows
            // the bar at 38.
            val progressValue = unitaryDownloadHeaderResult.unitaryDownloadPosition.roundToInt()
            if (progressValue == 0) {
                contentProgression.visibility = GONE
            } else {
                contentProgression.visibility = VISIBLE
                contentProgression.progress = progressValue
            }
            // Registered only after the first draw, so the listener starts from the state drawn
            // above.
            attachDownloadsUpdatesListener(
                downloadHeader,
                abstractScreenActivity,
                ongoingDownloadCache,
                actionListener,
                contentInfoTextBuilder,
                isRemoveModeEnabled
            )
            setUpRemoveMode(
                isRemoveModeEnabled,
                downloadUpdate,
                isChecked,
                defaultEpisodeCheckedId,
                onCheckedChangeListener,
                platforms
            )
            // A long press turns on remove mode only for content that has some download state, and
            // returning true consumes the press. In every other case the long-press listener left
            // by an earlier bind is cleared.
            if (!isRemoveModeEnabled && downloadUpdate.status != DownloadStatus.NOT_DOWNLOADED) {
                itemView.setOnLongClickListener { _ ->
                    vibratorHelper.vibrate()
                    abstractScreenActivity.uiLiveDataHolder.removeModeLiveData.value =
                        UiLiveDataHolder.RemoveModeParameters(true, null)
                    true
                }
            } else {
                itemView.setOnLongClickListener(null)
            }
        }
    }

    /**
     * Switches the row between remove mode and normal mode. Tablets use the left header button and
     * phones use the episode checkbox; the play button is turned off in both remove-mode branches.
     */
    private fun setUpRemoveMode(
        isRemoveModeEnabled: Boolean,
        downloadUpdate: DownloadUpdate,
        isChecked: Boolean,
        defaultEpisodeCheckedId: String,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener,
        platform: Platforms
    ) {
        if (isRemoveModeEnabled) {
            if (platform == Platforms.ANDROID_TABLET) {
                headerLeftButton.drawForRemoveMode(
                    0,
                    isChecked,
                    onCheckedChangeListener
                )
                headerLeftButton.visibility = VISIBLE
                playButton.drawButton(false)
                playButton.isEnabled = false
            } else {
                itemView.isEnabled = false
                playButton.drawButton(false)
                playButton.isEnabled = false
                if (downloadUpdate.status != DownloadStatus.NOT_DOWNLOADED) {
                    episodeCheckBox.visibility = VISIBLE
                    // The listener is removed before isChecked is set, so restoring the saved
                    // state does not call back into the list as if the user had tapped it.
                    episodeCheckBox.setOnCheckedChangeListener(null)
                    episodeCheckBox.isChecked = isChecked
                    episodeCheckBox.setOnCheckedChangeListener(onCheckedChangeListener)
                    // This runs after the listener is attached again, so forcing the default
                    // episode to checked does fire onCheckedChangeListener whenever the box was
                    // not already checked.
                    if (downloadUpdate.contentId == defaultEpisodeCheckedId) {
                        episodeCheckBox.isChecked = true
                    }
                } else {
                    episodeCheckBox.visibility = GONE
                }
            }
        } else {
            if (platform == Platforms.ANDROID_TABLET) {
                headerLeftButton.visibility = GONE
            } else {
                episodeCheckBox.visibility = GONE
            }
            // Undoes the disabling that phone remove mode applies to the whole row.
            itemView.isEnabled = true
            // Outside remove mode, the play button depends only on whether the status passed in is
            // COMPLETED.
            playButton.drawButton(downloadUpdate.status == DownloadStatus.COMPLETED)
        }
    }

    /**
     * Called by bind with the header's byte count, and by the update listener with bytesDownloaded
     * once the download completes.
     */
    fun setupContentInfoText(
        downloadHeader: UnitaryDownloadHeader,
        fileByteSize: Long,
        contentInfoTextBuilder: ContentInfoTextBuilder
    ) {
        val spannableStringBuilder = contentInfoTextBuilder.createSpannableStringBuilder(
            downloadHeader.ocsPlayerContent.durationSeconds,
            fileByteSize,
            downloadHeader.licenseRemainingSeconds
        )
        contentInfoView.text = spannableStringBuilder
    }

    /**
     * Hides the button in remove mode and for REMOVING, NONE and NOT_DOWNLOADED. For any other
     * status it hands the drawing to the activity, with a one-item list holding this content.
     */
    fun drawDownloadButton(
        downloadHeader: UnitaryDownloadHeader,
        downloadUpdate: DownloadUpdate,
        abstractScreenActivity: AbstractScreenActivity,
        isRemoveModeEnabled: Boolean
    ) {
        if (isRemoveModeEnabled) {
            downloadButton.visibility = GONE
        } else {
            when (downloadUpdate.status) {
                DownloadStatus.REMOVING,
                DownloadStatus.NONE,
                DownloadStatus.NOT_DOWNLOADED -> downloadButton.visibility = GONE

                else -> {
                    downloadButton.visibility = VISIBLE
                    abstractScreenActivity.drawDownloadButton(
                        DownloadButtonOrigin.OTHER,
                        downloadButton,
                        downloadUpdate,
                        downloadHeader.contentCategory,
                        downloadHeader.ocsPlayerContent,
                        listOf(downloadHeader.ocsPlayerContent),
                        false
                    )
                }
            }
        }
    }

    /**
     * Registers a fresh listener with the cache for this content on every bind, keyed by its
     * content id, with null read as an empty string.
     */
    private fun attachDownloadsUpdatesListener(
        downloadHeader: UnitaryDownloadHeader,
        abstractScreenActivity: AbstractScreenActivity,
        ongoingDownloadCache: OngoingDownloadCache,
        actionListener: ActionListener,
        contentInfoTextBuilder: ContentInfoTextBuilder,
        isRemoveModeEnabled: Boolean
    ) {
        val itemId = downloadHeader.ocsPlayerContent.contentId.orEmpty()
        val genericListener = object : GenericChangeListener<List<DownloadUpdate>> {
            override fun onValueChanged(newValue: List<DownloadUpdate>) {
                // A listener left from an earlier bind leaves the row alone.
                if (boundItemId != itemId) return
                // Only the first update matching this content is used, even if the list holds more
                // than one.
                val downloadUpdate = newValue.firstOrNull { it.contentId == itemId }
                if (downloadUpdate != null) {
                    drawDownloadButton(
                        downloadHeader,
                        downloadUpdate,
                        abstractScreenActivity,
                        isRemoveModeEnabled
                    )
                    // On completion, the play button is drawn enabled unless remove mode is on,
                    // while the play click listener is attached either way. The size shown
                    // switches to the bytes actually downloaded.
                    if (downloadUpdate.status == DownloadStatus.COMPLETED) {
                        completedDownloadUpdate = downloadUpdate
                        playButton.drawButton(!isRemoveModeEnabled)
                        playButton.setOnClickListener { _ ->
                            actionListener.onPlay(listOf(downloadHeader.ocsPlayerContent))
                        }
                        setupContentInfoText(
                            downloadHeader,
                            downloadUpdate.bytesDownloaded,
                            contentInfoTextBuilder
                        )
                    }
                } else {
                    // No update for this content, restore the last known DownloadUpdate
                    val cachedDownloadUpdate =
                        completedDownloadUpdate ?: ongoingDownloadCache.getCachedDownloadUpdate(
                            itemId
                        )
                    // The fallback order is the completed update this row already saw, then the
                    // cache, then the header's initial update.
                    drawDownloadButton(
                        downloadHeader,
                        cachedDownloadUpdate ?: downloadHeader.initialDownloadUpdate,
                        abstractScreenActivity,
                        isRemoveModeEnabled
                    )
                }
            }
        }
        // Set before the listener is registered, so the new listener passes its own guard while
        // listeners from earlier binds for other content return early.
        boundItemId = itemId
        ongoingDownloadCache.addDownloadUpdatesChangeListener(itemId, genericListener)
    }
}

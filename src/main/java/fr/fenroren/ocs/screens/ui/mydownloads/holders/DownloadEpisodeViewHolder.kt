/*
 * Binds one downloaded-episode row: bind finds the episode's player content in the header cache's
 * complete offline playlist, takes the latest download update from the ongoing-download cache (or
 * the update the content came with), and from it draws number, title, duration/size info, watch
 * progress, download button, play button and remove-mode checkbox. Each bind also registers a
 * listener on the ongoing-download cache so later updates redraw the download button, play button
 * and info text. boundEpisodeId lets a listener from an earlier bind ignore updates once the
 * holder shows another episode. If the header cache is null or has no matching content, bind
 * changes no view.
 */
package fr.fenroren.ocs.screens.ui.mydownloads.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.CompoundButton
import android.widget.ProgressBar
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatCheckBox
import fr.fenroren.ocs.commons.app.models.GenericChangeListener
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.buttons.PlayButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.commons.app.viewmodels.DownloadButtonViewModel
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.SerializedOcsPlayerContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import fr.fenroren.ocs.screens.ui.OngoingDownloadCache
import fr.fenroren.ocs.screens.ui.mydownloads.MyDownloadsDetailViewModel
import fr.fenroren.ocs.screens.ui.mydownloads.adapters.DownloadContentAdapter
import fr.fenroren.ocs.screens.ui.mydownloads.models.SerializedDownloadHeaderCache
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import kotlin.math.roundToInt

class DownloadEpisodeViewHolder(itemView: View) : AbstractDownloadViewHolder(itemView) {

	private val episodeTitleView: FontTextView = itemView.findViewById(R.id.episode_title)
	private val episodeInfoView: FontTextView = itemView.findViewById(R.id.episode_info)
	private val episodeNumberView: FontTextView = itemView.findViewById(R.id.episode_number)
	private val downloadButton: DownloadButton = itemView.findViewById(R.id.episode_download_button)
	private val episodeProgression: ProgressBar = itemView.findViewById(R.id.episode_progression)

	val playButton: PlayButton = itemView.findViewById(R.id.episode_play_button)
	private val episodeCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.episode_checkbox)
	// The episode this row shows now; a listener left from an earlier bind leaves the row alone.
	private var boundEpisodeId = ""

	/**
	 * Only EpisodeDownloadContent is handled; any other content leaves the row untouched.
	 */
	@SuppressLint("ClickableViewAccessibility")
	fun bind(
			itemPosition: Int,
			downloadContentResult: MyDownloadsDetailViewModel.DownloadContentResult,
			contentInfoTextBuilder: ContentInfoTextBuilder,
			actionListener: DownloadContentAdapter.ActionListener,
			abstractScreenActivity: AbstractScreenActivity,
			ongoingDownloadCache: OngoingDownloadCache,
			serializedDownloadHeaderCache: SerializedDownloadHeaderCache?,
			areDownloadsInRemoveMode: Boolean,
			defaultEpisodeCheckedId: String,
			isEpisodeChecked: Boolean,
			onCheckedChangeListener: CompoundButton.OnCheckedChangeListener,
			vibratorHelper: VibratorHelper
	) {
		val downloadContent = downloadContentResult.downloadContent
		if (downloadContent is DownloadContent.EpisodeDownloadContent) {
			// Set before the playlist lookup, so listeners from earlier binds go quiet even when
			// this episode's content is not found.
			boundEpisodeId = downloadContent.episodeId
			val ocsPlayerContent = serializedDownloadHeaderCache
					?.getCompleteOfflinePlaylist()
					?.find { it.contentId == downloadContent.episodeId }
			ocsPlayerContent?.let { content ->
				val cachedDownloadUpdate = ongoingDownloadCache.getCachedDownloadUpdate(downloadContent.episodeId)
						?: downloadContent.initialDownloadUpdate
				setupEpisodeNumber(itemPosition, downloadContent.contentCategory, content)
				setupEpisodeTitle(content)
				setupEpisodeInfoText(contentInfoTextBuilder, content, downloadContent, cachedDownloadUpdate)
				setupProgression(downloadContentResult)
				drawDownloadButton(downloadContent, cachedDownloadUpdate, content, serializedDownloadHeaderCache, abstractScreenActivity, areDownloadsInRemoveMode)
				playButton.drawButton(enabled = cachedDownloadUpdate.status == DownloadStatus.COMPLETED)
				// The click listener is attached only when playButton reports itself enabled after
				// drawing.
				if (playButton.isEnabled) {
					playButton.setOnClickListener {
						val subPlaylist = serializedDownloadHeaderCache?.getSubPlaylist(downloadContent.episodeId)
								?: emptyList()
						actionListener.onPlay(offlinePlaylist = subPlaylist)
					}
				}

				// Registered on every bind with this call's arguments captured, so each listener
				// redraws with the values of the bind that created it.
				attachDownloadsUpdatesListener(
						downloadContent,
						content,
						serializedDownloadHeaderCache,
						abstractScreenActivity,
						ongoingDownloadCache,
						actionListener,
						contentInfoTextBuilder,
						areDownloadsInRemoveMode
				)
				// Runs after the play button was drawn above, so in remove mode its disabling
				// overrides that drawing.
				setUpRemoveMode(
						areDownloadsInRemoveMode,
						cachedDownloadUpdate,
						isEpisodeChecked,
						defaultEpisodeCheckedId,
						onCheckedChangeListener
				)
				// Long press enters remove mode by posting RemoveModeParameters(true, null); it is
				// not offered for episodes never downloaded or while already in remove mode, and
				// is cleared otherwise so a reused row does not keep it.
				if (!areDownloadsInRemoveMode && cachedDownloadUpdate.status != DownloadStatus.NOT_DOWNLOADED) {
					itemView.setOnLongClickListener { _ ->
						vibratorHelper.vibrate()
						abstractScreenActivity.uiLiveDataHolder.removeModeLiveData.value = UiLiveDataHolder.RemoveModeParameters(true, null)
						true
					}
				} else {
					itemView.setOnLongClickListener(null)
				}
			}
		}
	}

	private fun setupEpisodeNumber(
			itemPosition: Int,
			contentCategory: ContentCategory,
			ocsPlayerContent: OcsPlayerContent
	) {
		// Documentaries show the list position, e.g. 3 gives "3"; a serialized episode with
		// seasonNumber 2 and episodeNumber 5 shows "5"; with seasonNumber 0 it shows the first
		// five characters of menuTitle, or nothing when menuTitle is null.
		val episodeNumberViewText = when {
			contentCategory == ContentCategory.DOCUMENTARY -> itemPosition.toString()
			ocsPlayerContent is SerializedOcsPlayerContent -> {
				if (ocsPlayerContent.seasonNumber > 0) {
					ocsPlayerContent.episodeNumber.toString()
				} else {
					ocsPlayerContent.menuTitle?.take(5) ?: ""
				}
			}
			else -> ""
		}
		episodeNumberView.text = episodeNumberViewText
	}

	private fun setupEpisodeTitle(
			ocsPlayerContent: OcsPlayerContent
	) {
		episodeTitleView.text = ocsPlayerContent.title
	}

	@VisibleForTesting
	fun setupEpisodeInfoText(
			contentInfoTextBuilder: ContentInfoTextBuilder,
			ocsPlayerContent: OcsPlayerContent,
			episodeDownloadContent: DownloadContent.EpisodeDownloadContent,
			downloadUpdate: DownloadUpdate?
	) {
		val estimation = when {
			// Only a completed download shows the real stored size; any other status, or a null
			// update, shows the estimate.
			downloadUpdate?.status == DownloadStatus.COMPLETED -> episodeDownloadContent.bytes
			else -> ocsPlayerContent.estimatedBytes
		}
		val spannableStringBuilder = contentInfoTextBuilder.createSpannableStringBuilder(
				durationInSeconds = ocsPlayerContent.durationSeconds,
				sizeInBytes = estimation,
				licenseRemainingSeconds = episodeDownloadContent.licenseRemainingSeconds
		)

		episodeInfoView.text = spannableStringBuilder
	}

	private fun setupProgression(downloadContentResult: MyDownloadsDetailViewModel.DownloadContentResult) {
		// The position is rounded to the nearest integer, e.g. 42.6 gives 43.
		episodeProgression.progress = downloadContentResult.episodePosition.roundToInt()
	}

	fun drawDownloadButton(
			downloadContent: DownloadContent.EpisodeDownloadContent,
			downloadUpdate: DownloadUpdate,
			ocsPlayerContent: OcsPlayerContent,
			serializedDownloadHeaderCache: SerializedDownloadHeaderCache?,
			abstractScreenActivity: AbstractScreenActivity,
			areDownloadsInRemoveMode: Boolean
	) {
		// Branch order matters: remove mode hides the button whatever the status, then NONE,
		// NOT_DOWNLOADED and REMOVING hide it; every other status shows it and lets the activity
		// draw it with origin OTHER and the complete offline playlist, or an empty list without a
		// header cache.
		when {
			areDownloadsInRemoveMode -> downloadButton.visibility = View.GONE
			downloadUpdate.status == DownloadStatus.NONE ||
					downloadUpdate.status == DownloadStatus.NOT_DOWNLOADED ||
					downloadUpdate.status == DownloadStatus.REMOVING -> downloadButton.visibility = View.GONE
			else -> {
				downloadButton.visibility = View.VISIBLE
				abstractScreenActivity.drawDownloadButton(
						DownloadButtonViewModel.DownloadButtonOrigin.OTHER,
						downloadButton,
						downloadUpdate,
						downloadContent.contentCategory,
						ocsPlayerContent,
						serializedDownloadHeaderCache?.getCompleteOfflinePlaylist()
								?: listOf(),
						false
				)
			}
		}
	}

	private fun attachDownloadsUpdatesListener(
			downloadContent: DownloadContent.EpisodeDownloadContent,
			ocsPlayerContent: OcsPlayerContent,
			serializedDownloadHeaderCache: SerializedDownloadHeaderCache?,
			abstractScreenActivity: AbstractScreenActivity,
			ongoingDownloadCache: OngoingDownloadCache,
			actionListener: DownloadContentAdapter.ActionListener,
			contentInfoTextBuilder: ContentInfoTextBuilder,
			areDownloadsInRemoveMode: Boolean
	) {
		ongoingDownloadCache.addDownloadUpdatesChangeListener(
				contentId = downloadContent.episodeId,
				listener = object : GenericChangeListener<List<DownloadUpdate>> {
					override fun onValueChanged(newValue: List<DownloadUpdate>) {
						// The holder may have been rebound to another episode; this listener then
						// must not touch the row.
						if (boundEpisodeId != downloadContent.episodeId) return
						val currentEpisodeId = downloadContent.episodeId
						// The update list can cover several contents; only the entry for this
						// episode counts, and without one the button is redrawn from the cache or
						// the initial update.
						val downloadUpdate = newValue.find { it.contentId == currentEpisodeId }
						if (downloadUpdate != null) {
							drawDownloadButton(downloadContent, downloadUpdate, ocsPlayerContent, serializedDownloadHeaderCache, abstractScreenActivity, areDownloadsInRemoveMode)
							if (downloadUpdate.status == DownloadStatus.COMPLETED) {
								// On completion the play button is enabled unless in remove mode,
								// and the info text switches from estimated to actual bytes.
								playButton.drawButton(enabled = !areDownloadsInRemoveMode)
								playButton.setOnClickListener {
									val subPlaylist = serializedDownloadHeaderCache?.getSubPlaylist(currentEpisodeId)
											?: emptyList()
									actionListener.onPlay(offlinePlaylist = subPlaylist)
								}
								setupEpisodeInfoText(
										contentInfoTextBuilder,
										ocsPlayerContent,
										downloadContent,
										downloadUpdate
								)
							}
						} else {
							val cachedDownloadUpdate = ongoingDownloadCache.getCachedDownloadUpdate(downloadContent.episodeId)
									?: downloadContent.initialDownloadUpdate
							drawDownloadButton(downloadContent, cachedDownloadUpdate, ocsPlayerContent, serializedDownloadHeaderCache, abstractScreenActivity, areDownloadsInRemoveMode)
						}
					}
				}
		)
	}

	private fun setUpRemoveMode(
			areDownloadsInRemoveMode: Boolean,
			downloadUpdate: DownloadUpdate,
			isEpisodeChecked: Boolean,
			defaultEpisodeId: String?,
			onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
	) {
		if (areDownloadsInRemoveMode) {
			// In remove mode the row itself and the play button are disabled so taps go to the
			// checkbox.
			itemView.isEnabled = false
			playButton.drawButton(false)
			playButton.isEnabled = false
			// do not add checkbox for not downloaded episodes
			if (downloadUpdate.status != DownloadStatus.NOT_DOWNLOADED) {
				episodeCheckBox.visibility = View.VISIBLE
				// The listener is removed before restoring the checked state so the restore does
				// not fire onCheckedChangeListener, then put back.
				episodeCheckBox.setOnCheckedChangeListener(null)
				episodeCheckBox.isChecked = isEpisodeChecked
				episodeCheckBox.setOnCheckedChangeListener(onCheckedChangeListener)
				// Done after the listener is back, so forcing the default episode checked notifies
				// the listener when the box was unchecked.
				if (downloadUpdate.contentId == defaultEpisodeId) {
					episodeCheckBox.isChecked = true
				}
			} else {
				episodeCheckBox.visibility = View.GONE
			}
		} else {
			itemView.isEnabled = true
			episodeCheckBox.visibility = View.GONE
			// Outside remove mode the play button is drawn enabled only for a COMPLETED download.
			playButton.drawButton(downloadUpdate.status == DownloadStatus.COMPLETED)
		}
	}
}

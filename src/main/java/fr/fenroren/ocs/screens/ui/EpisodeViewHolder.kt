/*
 * Binds one episode row of a RecyclerView: the constructor looks up the child views once, and each
 * setup method fills one part of the row from an Episode and its download state. An empty
 * cidBestQuality marks an episode as unavailable in every method that checks it, giving
 * availability text, a grey title and a disabled play button. setUpRemoveMode switches the row
 * between a selection mode for deleting downloads and normal mode. Leaving that mode calls
 * setupPlayButton again. Calling setUpRemoveMode after setupPlayButton lets its play-button state
 * take effect.
 */
package fr.fenroren.ocs.screens.ui

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.CompoundButton
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.commons.app.ui.buttons.DownloadButton
import fr.fenroren.ocs.commons.app.ui.buttons.PlayButton
import fr.fenroren.ocs.commons.app.ui.components.FontTextView
import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.helpers.ContentInfoTextBuilder
import kotlin.math.roundToInt

class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  val playButton: PlayButton = view.findViewById(R.id.episode_play_button)
  val episodeNumberTextView: FontTextView = view.findViewById(R.id.episode_number)
  val episodeInfoTextView: FontTextView = view.findViewById(R.id.episode_info)
  val title: FontTextView = view.findViewById(R.id.episode_title)
  val downloadButton: DownloadButton = view.findViewById(R.id.episode_download_button)
  val progression: ProgressBar = view.findViewById(R.id.episode_progression)
  val episodeCheckBox: AppCompatCheckBox = view.findViewById(R.id.episode_checkbox)

  fun setupEpisodeInfoText(
    contentInfoTextBuilder: ContentInfoTextBuilder,
    episode: Episode,
    downloadUpdate: DownloadUpdate?,
    licenseRemainingSeconds: Long
  ) {
    // The when takes the first branch that matches, so unavailability wins: an episode with an
    // empty cidBestQuality shows only its availability string, even with a COMPLETED update.
    // bytesDownloaded is read without a safe call because a COMPLETED status can only match when
    // downloadUpdate is non-null.
    val spannableStringBuilder: SpannableStringBuilder = when {
      // Unavailable episode
      episode.playInfoId.cidBestQuality.isEmpty() -> contentInfoTextBuilder
        .createSpannableStringBuilder(episode.availabilityString)
      // Downloaded episode
      downloadUpdate?.status == DownloadStatus.COMPLETED -> contentInfoTextBuilder
        .createSpannableStringBuilder(
          episode.zonesInfo.duration,
          downloadUpdate.bytesDownloaded,
          licenseRemainingSeconds
        )
      // Not downloaded or downloading episode
      else -> contentInfoTextBuilder
        .createSpannableStringBuilder(
          episode.zonesInfo.duration,
          episode.estimatedBytes,
          episode.availabilityString
        )
    }
    episodeInfoTextView.text = spannableStringBuilder
  }

  fun setupEpisodeTitle(episode: Episode) {
    title.text = episode.title
    // The colour uses the same empty cidBestQuality test: grey_light for an unavailable episode,
    // white otherwise.
    title.setTextColor(
      ContextCompat.getColor(
        itemView.context,
        if (episode.playInfoId.cidBestQuality.isEmpty()) R.color.grey_light else R.color.white
      )
    )
  }

  fun setupProgression(episode: Episode) {
    // A position of zero or less hides the bar. GONE removes it from the layout. A fractional
    // position is rounded, so 42.6 sets progress 43.
    if (episode.position > 0.0f) {
      progression.visibility = View.VISIBLE
      progression.progress = episode.position.roundToInt()
    } else {
      progression.visibility = View.GONE
    }
  }

  fun setupPlayButton(episode: Episode, onPlayClickListener: View.OnClickListener, downloadStatus: DownloadStatus) {
    // Play is drawn disabled when there is nothing to play or the downloaded license has expired.
    // That branch neither sets nor clears the click listener.
    if (episode.playInfoId.cidBestQuality.isEmpty() || downloadStatus == DownloadStatus.LICENSE_EXPIRED) {
      playButton.drawButton(false)
    } else {
      playButton.drawButton(true)
      playButton.setOnClickListener(onPlayClickListener)
    }
  }

  fun setUpRemoveMode(
    isEnabled: Boolean,
    downloadUpdate: DownloadUpdate,
    isChecked: Boolean,
    defaultEpisodeCheckedId: String,
    onCheckedChangeListener: CompoundButton.OnCheckedChangeListener,
    episode: Episode,
    onPlayClickListener: View.OnClickListener
  ) {
    // In selection mode the row itself is disabled, downloading is hidden and play is drawn
    // disabled for every episode.
    if (isEnabled) {
      itemView.isEnabled = false
      downloadButton.visibility = View.GONE
      playButton.drawButton(false)
      // Only episodes with a download, whatever its state, get a checkbox. NOT_DOWNLOADED rows get
      // the grey_dark_4 background and no checkbox.
      if (downloadUpdate.status != DownloadStatus.NOT_DOWNLOADED) {
        episodeCheckBox.visibility = View.VISIBLE
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.grey_dark))
        // The listener is detached before the checked state is restored, so rebinding a recycled
        // row does not report a selection change. It is reattached afterwards.
        episodeCheckBox.setOnCheckedChangeListener(null)
        episodeCheckBox.isChecked = isChecked
        episodeCheckBox.setOnCheckedChangeListener(onCheckedChangeListener)
        // Set the initially clicked episode as checked
        if (downloadUpdate.contentId == defaultEpisodeCheckedId) {
          // This runs with the listener attached, so checking the initially clicked episode
          // reports it as selected if it was not checked already.
          episodeCheckBox.isChecked = true
        }
      } else {
        episodeCheckBox.visibility = View.GONE
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.grey_dark_4))
      }
    } else {
      itemView.isEnabled = true
      downloadButton.visibility = View.VISIBLE
      episodeCheckBox.visibility = View.GONE
      // Back in normal mode, play is re-evaluated from the current download status, so an expired
      // license stays disabled.
      setupPlayButton(episode, onPlayClickListener, downloadUpdate.status)
      itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.grey_dark))
    }
  }
}

package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.subtitle

import com.google.android.exoplayer2.text.Cue
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.SubtitleTextView

/**
 * Responsible to display the subtitle given the cues provided
 * by ExoPlayer.
 */
interface SubtitleManager {

    /**
     * Initialize the two views to display the foreground and background subtitle texts. The subtitle manager
     * is responsible to display the text depending on the player controller
     * visibility.
     */
    fun setViews(foregroundView: SubtitleTextView,
                 backgroundView: SubtitleTextView)

    /**
     * This method displays cue subtitle text.
     */
    fun displayText(cues: List<Cue>,
                    currentTextTrack: Track?)

    /**
     * This method is invoked when the player controller visibility changes. The subtitle
     * views are then updated.
     */
    fun onPlaybackControllerVisibility(visibility: Int)
}

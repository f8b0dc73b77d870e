/*
 * Holds two subtitle views that always receive the same cue text and switches which one is shown
 * as the player controller appears or hides. setViews must run first: until then both references
 * are null, so displayText and onPlaybackControllerVisibility change nothing.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.managers.subtitle

import android.view.View
import com.google.android.exoplayer2.text.Cue
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.SubtitleTextView

class SubtitleManagerImpl : SubtitleManager {

    private var foregroundView: SubtitleTextView? = null
    private var backgroundView: SubtitleTextView? = null

    override fun setViews(foregroundView: SubtitleTextView,
                          backgroundView: SubtitleTextView) {
        this.foregroundView = foregroundView
        this.backgroundView = backgroundView
    }

    override fun displayText(cues: List<Cue>,
                             currentTextTrack: Track?) {
        var text = ""
        // Text is shown only when there is at least one cue and a selected track other than null
        // or Track.NONE; otherwise both views are cleared.
        if (cues.isNotEmpty() && currentTextTrack != null && currentTextTrack != Track.NONE) {
            // Cues are joined with line breaks, so two cues "A" and "B" give "A\nB".
            cues.forEach { cue ->
                if (text.isNotEmpty()) {
                    text += "\n"
                }
                text += cue.text
            }
            foregroundView?.text = text
            backgroundView?.text = text
        } else {
            // A view is only reassigned when its text is not already empty, which skips repeated
            // clears.
            if (foregroundView?.text != "") {
                foregroundView?.text = ""
            }
            if (backgroundView?.text != "") {
                backgroundView?.text = ""
            }
        }
    }

    override fun onPlaybackControllerVisibility(visibility: Int) {
        // Any value other than VISIBLE, such as INVISIBLE or GONE, shows the foreground view
        // instead, so exactly one view is visible afterwards.
        if (visibility == View.VISIBLE) {
            foregroundView?.visibility = View.GONE
            backgroundView?.visibility = View.VISIBLE
        } else {
            foregroundView?.visibility = View.VISIBLE
            backgroundView?.visibility = View.GONE
        }
    }
}

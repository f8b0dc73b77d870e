/*
 * TV variant of the track list: it uses the TV row layout and, for remote navigation, marks the
 * focused row by swapping its label underline and scaling the label up, then restores both when
 * focus leaves.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.adapters

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import fr.fenroren.ocs.ocsplayer.core.models.tracks.PlayerTrack
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.ConstantsOcs
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R

class TrackAdapterTV (
        context: Context,
        playerTracks: List<PlayerTrack>,
        currentTrack: Track
) : AbstractTrackAdapter(
        context,
        playerTracks,
        currentTrack
) {

    override fun getItemLayoutId(): Int = R.layout.item_track_tv

    override fun setupFocusChangeListener(holder: TrackHolder) {
        // Each bind replaces the listener, so a recycled holder keeps only one focus listener.
        holder.view.onFocusChangeListener = View.OnFocusChangeListener { _, focused ->
            if (focused) {
                holder.trackLabel.background = ContextCompat.getDrawable(context, R.drawable.item_focused_underline)
                // Scales both axes to FOCUS_ANIMATION_SCALE over FOCUS_ANIMATION_DURATION,
                // converted to the Long that setDuration takes.
                holder.trackLabel.animate().scaleX(ConstantsOcs.FOCUS_ANIMATION_SCALE).scaleY(ConstantsOcs.FOCUS_ANIMATION_SCALE).setDuration(ConstantsOcs.FOCUS_ANIMATION_DURATION.toLong()).start()
            } else {
                holder.trackLabel.background = ContextCompat.getDrawable(context, R.drawable.item_unfocused_underline)
                // Returns the label to its natural size (1f) over the same duration, undoing the
                // focus scale.
                holder.trackLabel.animate().scaleX(1f).scaleY(1f).setDuration(ConstantsOcs.FOCUS_ANIMATION_DURATION.toLong()).start()
            }
        }
    }
}

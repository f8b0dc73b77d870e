/*
 * Phone variant of the track list: it uses the phone row layout and adds no focus handling, since
 * touch selection needs none.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.ui.adapters

import android.content.Context

import fr.fenroren.ocs.ocsplayer.core.models.tracks.PlayerTrack
import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.R

class TrackAdapterPhone (
        context: Context,
        playerTracks: List<PlayerTrack>,
        currentTrack: Track
) : AbstractTrackAdapter(
        context,
        playerTracks,
        currentTrack
) {

    override fun getItemLayoutId(): Int = R.layout.item_track_phone

    /**
     * Intentionally empty; phone rows keep the default focus behaviour.
     */
    override fun setupFocusChangeListener(holder: TrackHolder) {
        // No focused listener for Phone
    }
}

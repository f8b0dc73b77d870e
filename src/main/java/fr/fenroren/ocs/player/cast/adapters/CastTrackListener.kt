/*
 * Callback that receives the track a user picks in the language list.
 */
package fr.fenroren.ocs.player.cast.adapters

import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track

interface CastTrackListener {

    fun onTrackSelected(track: Track)
}

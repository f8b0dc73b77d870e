package fr.fenroren.ocs.ocsplayer.core.interfaces

import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track

/**
 * Told when the user picks another audio or text track.
 */
interface TrackListener {
    fun onAudioTrackChanged(newAudioTrack: Track)
    fun onTextTrackChanged(newTextTrack: Track)
}

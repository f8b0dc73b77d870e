/*
 * Keeps the selected video, audio and text track ids for a cast session and maps them to and from
 * the Track objects held in the audio and text CastTrack lists. Each selection updates one id and
 * reports all three ids to the listener.
 */
package fr.fenroren.ocs.player.cast

import fr.fenroren.ocs.ocsplayer.core.models.tracks.Track
import fr.fenroren.ocs.player.cast.models.CastTrack

class CastLanguageManager(
    private val castLanguageManagerListener: CastLanguageManagerListener,
    private var internalVideoTrackId: Long,
    private var internalAudioTrackId: Long,
    private val audioCastTracks: List<CastTrack>,
    private var internalTextTrackId: Long,
    private val textCastTracks: List<CastTrack>
) {

    fun getAudioTracks(): List<Track> {
        return audioCastTracks.map { it.track }
    }

    fun getTextTracks(): List<Track> {
        return textCastTracks.map { it.track }
    }

    fun getCurrentAudioTrack(): Track {
        return audioCastTracks.find { it.trackId == internalAudioTrackId }?.track ?: Track.NONE
    }

    fun getCurrentTextTrack(): Track {
        return textCastTracks.find { it.trackId == internalTextTrackId }?.track ?: Track.NONE
    }

    fun selectAudioTrack(audioTrack: Track) {
        // Matches by identity, so only Track instances taken from getAudioTracks are found.
        // Anything else stores -1, and getCurrentAudioTrack then returns Track.NONE.
        internalAudioTrackId = audioCastTracks.find { it.track === audioTrack }?.trackId ?: -1
        castLanguageManagerListener.onAudioTrackSelected(internalVideoTrackId, internalAudioTrackId, internalTextTrackId)
    }

    fun selectTextTrack(textTrack: Track) {
        internalTextTrackId = textCastTracks.find { it.track === textTrack }?.trackId ?: -1
        castLanguageManagerListener.onTextTrackSelected(internalVideoTrackId, internalAudioTrackId, internalTextTrackId)
    }
}

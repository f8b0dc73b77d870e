/*
 * Receives all three track ids after an audio or text selection changes.
 */
package fr.fenroren.ocs.player.cast

interface CastLanguageManagerListener {
    fun onAudioTrackSelected(videoTrackId: Long, audioTrackId: Long, textTrackId: Long)
    fun onTextTrackSelected(videoTrackId: Long, audioTrackId: Long, textTrackId: Long)
}

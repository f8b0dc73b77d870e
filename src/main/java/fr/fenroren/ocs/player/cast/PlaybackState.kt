/*
 * Playback states passed to onPlayBackStateChanged of both cast listener interfaces.
 */
package fr.fenroren.ocs.player.cast

enum class PlaybackState {
    PLAYING,
    PAUSED,
    BUFFERING,
    STOPPING,
    STOPPED,
    ENDED
}

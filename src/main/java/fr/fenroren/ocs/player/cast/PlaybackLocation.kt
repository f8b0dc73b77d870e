/*
 * Says whether playback runs on this device or on a cast receiver.
 */
package fr.fenroren.ocs.player.cast

enum class PlaybackLocation {
    LOCAL,
    REMOTE
}

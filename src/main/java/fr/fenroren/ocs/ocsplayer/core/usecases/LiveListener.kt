/*
 * Receives behind-live-window errors forwarded by the player's event listener.
 */
package fr.fenroren.ocs.ocsplayer.core.usecases

interface LiveListener {
    fun onBehindLiveWindowError()
}

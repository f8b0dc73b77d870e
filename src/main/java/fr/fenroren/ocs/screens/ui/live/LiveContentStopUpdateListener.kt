/*
 * Receives each new update flag pushed by LiveContentUpdateObservable.
 */
package fr.fenroren.ocs.screens.ui.live

interface LiveContentStopUpdateListener {
    fun onStateChanged(shouldUpdate: Boolean)
}

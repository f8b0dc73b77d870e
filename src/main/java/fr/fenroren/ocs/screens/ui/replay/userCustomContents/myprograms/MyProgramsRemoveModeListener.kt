/*
 * Receives the new remove-mode flag on every assignment to the observable's value.
 */
package fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms

interface MyProgramsRemoveModeListener {
    fun onStateChanged(removeModeActive: Boolean)
}

package fr.fenroren.ocs.ocsplayer.core.interfaces

/**
 * Told when the playback of the current content ends.
 */
interface ContentListener {
    fun onFinish()
}

package fr.fenroren.ocs.screens.ui.live

/**
 * Callback to delegate live shows selections
 */
fun interface LiveContentSelectionListener {
    /**
     * LiveAdapter only calls this with a non-empty channel key.
     */
    fun onSelect(liveChannelKey: String)
}

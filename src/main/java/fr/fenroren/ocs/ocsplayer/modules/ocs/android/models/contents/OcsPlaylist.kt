/*
 * Keeps an ordered list of contents with a cursor on the current item and counts how many advances
 * were automatic. addContent appends items, getCurrentContent reads at the cursor, and
 * moveToNextContent advances it. findNextContent and hasNextEpisode look ahead without moving it.
 * clear resets the list, the cursor and the counter together.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents

class OcsPlaylist {

    private val playlistItems = mutableListOf<OcsPlayerContent>()
    var autoPlayedCount: Int = 0
        private set

    private var currentPosition: Int = 0

    /**
     * The getter returns the backing list itself under a read-only type, so later addContent calls
     * show through it.
     */
    val playlist: List<OcsPlayerContent>
        get() = playlistItems

    fun addContent(content: OcsPlayerContent) {
        playlistItems += content
    }

    fun isEmpty(): Boolean {
        return playlistItems.isEmpty()
    }

    fun getCurrentContent(): OcsPlayerContent? {
        val currentContent: OcsPlayerContent?
        if (currentPosition < playlistItems.size) {
            currentContent = playlistItems[currentPosition]
        } else {
            currentContent = null
        }
        return currentContent
    }

    /**
     * Advances the cursor when a next item exists. At the last item it returns null and stays
     * put.
     */
    fun moveToNextContent(): OcsPlayerContent? {
        var nextContent: OcsPlayerContent? = null
        if (currentPosition + 1 < playlistItems.size) {
            nextContent = playlistItems[currentPosition + 1]
            currentPosition++
        }
        return nextContent
    }

    /**
     * Same lookup as moveToNextContent, but the position does not change.
     */
    fun findNextContent(): OcsPlayerContent? {
        var nextContent: OcsPlayerContent? = null
        if (currentPosition + 1 < playlistItems.size) {
            nextContent = playlistItems[currentPosition + 1]
        }
        return nextContent
    }

    fun hasNextEpisode(): Boolean {
        return currentPosition + 1 < playlistItems.size
    }

    fun clear() {
        playlistItems.clear()
        currentPosition = 0
        autoPlayedCount = 0
    }


    fun incrementAutoPlayed() {
        autoPlayedCount++
    }

    /**
     * Counts the items reached so far minus the automatic advances, for example cursor 3 with 2
     * auto-plays gives 3 - 2 + 1 = 2.
     */
    val manualPlayedCount: Int
        get() = currentPosition - autoPlayedCount + 1
}

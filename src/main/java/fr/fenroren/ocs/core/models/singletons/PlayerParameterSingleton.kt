/*
 * Holds one OcsPlaylist; the getter returns null while unset, so callers must handle absence, and
 * clear() empties the holder again.
 */
package fr.fenroren.ocs.core.models.singletons

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist

data class PlayerParameterSingleton(var ocsPlaylist: OcsPlaylist? = null) {

    @JvmName("putOcsPlaylist")
    fun setOcsPlaylist(ocsPlaylist: OcsPlaylist) {
        this.ocsPlaylist = ocsPlaylist
    }

    @JvmName("ocsPlaylistOrNull")
    fun getOcsPlaylist(): OcsPlaylist? = ocsPlaylist

    fun clear() {
        ocsPlaylist = null
    }
}

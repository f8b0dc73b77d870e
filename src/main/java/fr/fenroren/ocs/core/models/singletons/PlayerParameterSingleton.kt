package fr.fenroren.ocs.core.models.singletons

import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlaylist

data class PlayerParameterSingleton(private var ocsPlaylist: OcsPlaylist? = null) {

    fun setOcsPlaylist(ocsPlaylist: OcsPlaylist) {
        this.ocsPlaylist = ocsPlaylist
    }

    /**
     * Null before any set and after clear(), so callers must handle absence.
     */
    fun getOcsPlaylist(): OcsPlaylist? = ocsPlaylist

    fun clear() {
        ocsPlaylist = null
    }
}

package fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers

/**
 * A deferred storage switch, performed once no download is ongoing anymore.
 */
interface SwitchOnSdCardListener {
    /**
     * Invoked from the tracker, which drops its reference immediately after.
     */
    fun perform()
}

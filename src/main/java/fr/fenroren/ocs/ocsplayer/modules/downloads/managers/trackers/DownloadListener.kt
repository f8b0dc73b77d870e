/*
 * Callback contract through which download trackers push batches of per-content download updates.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers

import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate

interface DownloadListener {
    fun onDownloadChanged(updates: List<DownloadUpdate>)
}

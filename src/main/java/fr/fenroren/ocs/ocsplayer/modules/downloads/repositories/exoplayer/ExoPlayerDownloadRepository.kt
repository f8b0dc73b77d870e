/*
 * Contract for owning an ExoPlayer DownloadManager: get it, release it, register or drop Boolean
 * value listeners, and build a DownloadHelper for a content URL with given player settings.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.exoplayer

import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager

import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueChangeListener

interface ExoPlayerDownloadRepository {
    fun getDownloadManager(): DownloadManager
    fun clearDownloadManager()
    fun addDownloadManagerValueListener(listener: ValueChangeListener<Boolean>)
    fun clearDownloadManagerValueListeners()
    fun createDownloadHelper(contentUrl: String, settings: PlayerSettings): DownloadHelper?
}

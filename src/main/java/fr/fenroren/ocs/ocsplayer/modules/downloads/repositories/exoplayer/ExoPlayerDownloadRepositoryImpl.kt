/*
 * Keeps a single ExoPlayer DownloadManager, built on first request from the storage, cache and
 * data source factory supplied by ExoPlayerRepository, and tears it down on demand.
 * getDownloadManager creates it lazily, first migrating legacy action files into the download
 * index, and caches it together with its thread pool. clearDownloadManager releases both, sets a
 * Boolean observable to true for registered listeners, and empties DownloadService's static helper
 * map. createDownloadHelper does not use the cached manager: it picks a helper by the content type
 * inferred from the URL and throws for Smooth Streaming, HLS and unknown formats.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.exoplayer

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.util.Util

import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.exceptions.UnsupportedManifestException
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueChangeListener
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueObservable
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ExoPlayerDownloadRepositoryImpl(
    private val context: Context,
    private val exoPlayerRepository: ExoPlayerRepository
) : ExoPlayerDownloadRepository {

    /**
     * Null until the first getDownloadManager call and again after clearDownloadManager; it is set
     * and cleared together with downloadExecutorService.
     */
    private var downloadManager: DownloadManager? = null

    /**
     * Kept only so clearDownloadManager can shut down the pool that was handed to the manager.
     */
    private var downloadExecutorService: ExecutorService? = null

    /**
     * Starts false; clearDownloadManager sets it to true to tell listeners the manager was
     * released.
     */
    private val downloadManagerValueObservable = DownloadManagerValueObservable()

    /**
     * Return the current DownloadingManager instance or creates a new one
     */
    override fun getDownloadManager(): DownloadManager {
        Logger.d(ConstantsDownloads.LOG_TAG, "ExoPlayerDownloadRepositoryImpl :: getDownloadManager")
        // Default settings
        val settings = PlayerSettings()
        // The default settings only shape the data source factory when a manager is built; once
        // cached, the same instance is returned on every call.
        if (downloadManager == null) {
            downloadManager = createDownloadManager(settings)
        }
        return downloadManager!!
    }

    /**
     * Create the download manager instance
     */
    private fun createDownloadManager(settings: PlayerSettings): DownloadManager {
        Logger.d(ConstantsDownloads.LOG_TAG, "ExoPlayerDownloadRepositoryImpl :: createDownloadManager")

        val downloadDirectory = exoPlayerRepository.getDownloadDirectory().directory
        val downloadDatabase = exoPlayerRepository.getDatabaseProvider()
        val downloadCache = exoPlayerRepository.getDownloadCache()
        val downloadIndex = DefaultDownloadIndex(downloadDatabase)

        // Both upgrades write into an index over the same database the manager uses, so they run
        // before it is constructed and its download list includes the migrated entries. Entries
        // from the tracker file are added as completed; those from the plain action file are not.
        upgradeActionFile(ConstantsDownloads.DOWNLOAD_ACTION_FILE, downloadIndex, downloadDirectory, false)
        upgradeActionFile(ConstantsDownloads.DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, downloadDirectory, true)

        val dataSourceFactory = exoPlayerRepository.createDataSourceFactory(settings)
        // The pool size comes from DOWNLOAD_NB_THREAD and the pool is passed to the manager for
        // its download work; the reference is stored so it can be shut down later.
        val downloadExecutor: ExecutorService = Executors.newFixedThreadPool(ConstantsDownloads.DOWNLOAD_NB_THREAD)
        downloadExecutorService = downloadExecutor

        return DownloadManager(context, downloadDatabase, downloadCache, dataSourceFactory, downloadExecutor).apply {
            // With at most one parallel download, queued requests run one after another, and none
            // makes progress unless the NETWORK requirement (any connectivity) is met.
            maxParallelDownloads = 1
            requirements = Requirements(Requirements.NETWORK)
        }
    }

    /**
     * Function to upgrade the ExoPlayer action file to the latest version
     * @param fileName : the name of the action file to upgrade
     * @param downloadIndex : the default download index
     * @param downloadDirectory : the download directory
     * @param addNewDownloadsAsCompleted : if the new download has to be completed
     */
    private fun upgradeActionFile(
        fileName: String,
        downloadIndex: DefaultDownloadIndex,
        downloadDirectory: File?,
        addNewDownloadsAsCompleted: Boolean
    ) {
        Logger.d(ConstantsDownloads.LOG_TAG, "ExoPlayerDownloadRepositoryImpl :: upgradeActionFile")
        // The true argument makes the library delete the file even when the upgrade fails, and the
        // null id provider keeps each request's own id. A file that does not exist is skipped, and
        // any exception is only logged so manager creation still goes on.
        try {
            ActionFileUpgradeUtil.upgradeAndDelete(
                File(downloadDirectory, fileName),
                null,
                downloadIndex,
                true,
                addNewDownloadsAsCompleted
            )
        } catch (e: Exception) {
            Logger.e(ConstantsDownloads.LOG_TAG, "DownloadDataProvider :: upgradeActionFile :: error", e)
        }
    }

    /**
     * Clear the download manager instance and release it
     */
    override fun clearDownloadManager() {
        // The manager is released before its executor is shut down; shutdown lets already
        // submitted tasks finish but accepts no new ones.
        downloadManager?.release()
        downloadManager = null
        downloadExecutorService?.shutdown()
        downloadExecutorService = null
        // Listeners are notified only after both resources are gone; getDownloadManager does not
        // set the value back to false.
        downloadManagerValueObservable.value = true

        // Clear the static listeners of DownloadService through reflection
        try {
            // This relies on the private field name inside DownloadService (ExoPlayer 2.14 keeps
            // one helper per service class there); if it changes, the failure is only logged.
            val listenersField = DownloadService::class.java.getDeclaredField("downloadManagerHelpers")
            listenersField.isAccessible = true
            // get(null) reads a static field; the star-projected cast accepts any map, and clear
            // removes the entry of every service class, not only one.
            val map = listenersField.get(null) as MutableMap<*, *>
            map.clear()
        } catch (e: Exception) {
            Logger.e(ConstantsDownloads.LOG_TAG, "clearDownloadManager :: failed to clear downloadManagerHelpers")
        }
    }

    /**
     * Listeners stay registered across clear and re-create cycles until
     * clearDownloadManagerValueListeners is called.
     */
    override fun addDownloadManagerValueListener(listener: ValueChangeListener<Boolean>) {
        downloadManagerValueObservable.addListener(listener)
    }

    override fun clearDownloadManagerValueListeners() {
        downloadManagerValueObservable.clearListeners()
    }

    /**
     * Create the download helper class corresponding to the content url
     * @return the download helper, or null
     * @throws UnsupportedManifestException if the content url is not supported
     */
    @Throws(UnsupportedManifestException::class)
    override fun createDownloadHelper(contentUrl: String, settings: PlayerSettings): DownloadHelper? {
        Logger.d(ConstantsDownloads.LOG_TAG, "ExoPlayerDownloadRepositoryImpl :: createDownloadHelper")
        val uri = Uri.parse(contentUrl)
        val mediaItem = MediaItem.fromUri(uri)
        // Util.inferContentType works from the URI; for example, a path ending in .mpd gives
        // TYPE_DASH, and one ending in .m3u8 gives TYPE_HLS, which throws below.
        when (Util.inferContentType(uri)) {
            C.TYPE_DASH -> {
                // For DASH, the helper gets the repository's renderers factory and a data source
                // factory built from the caller's settings, so it can load the manifest and offer
                // tracks.
                val dataSourceFactory = exoPlayerRepository.createDataSourceFactory(settings)
                val renderersFactory = exoPlayerRepository.createRenderersFactory()
                return DownloadHelper.forMediaItem(
                    context,
                    mediaItem,
                    renderersFactory,
                    dataSourceFactory
                )
            }
            // Unsupported content types
            C.TYPE_SS -> throw UnsupportedManifestException(
                UnsupportedManifestException.SourceType.SMOOTH_STREAMING
            )
            C.TYPE_HLS -> throw UnsupportedManifestException(
                UnsupportedManifestException.SourceType.HLS
            )
            // Content type 3 gets a helper built from the media item alone, without renderers or a
            // data source factory.
            3 -> return DownloadHelper.forMediaItem(context, mediaItem)
            else -> throw UnsupportedManifestException(
                UnsupportedManifestException.SourceType.UNKNOWN
            )
        }
        return null
    }

    /**
     * The initial value of false means no clear has happened yet on this repository instance.
     */
    private class DownloadManagerValueObservable : ValueObservable<Boolean>() {
        override fun getInitialValue(): Boolean {
            return false
        }
    }

}

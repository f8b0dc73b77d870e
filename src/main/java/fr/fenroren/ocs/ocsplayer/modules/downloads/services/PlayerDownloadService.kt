/*
 * Runs downloads in the background as an ExoPlayer download service and keeps the app's download
 * records, tracker and notifications in step with a shared download manager. onCreate registers a
 * listener on that manager, and its state changes flow into notifyDownloadChanged. That method
 * posts a completion, failure or removal notification, then records the new state and informs the
 * tracker. The base class rebuilds the foreground progress notification, which also hands the
 * current download list to the tracker. Per-download models and cover bitmaps are cached in two
 * concurrent maps, filled on first need and dropped when a download completes or fails, or when
 * the service is destroyed. Notifications come from an optional custom builder in the holder, with
 * the library's helper as the fallback.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.services

import android.app.Notification
import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util
import fr.fenroren.ocs.ocsplayer.core.models.observers.ValueChangeListener
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadDependenciesHolderSingleton
import fr.fenroren.ocs.ocsplayer.modules.downloads.R
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.tools.BitmapLoaderTool
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Passes the foreground notification id, the progress refresh interval, the channel id and the
 * channel name resource; the trailing 0 gives the channel no description.
 */
class PlayerDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID, ConstantsDownloads.DOWNLOAD_NOTIFICATION_UPDATE_INTERVAL,
    CHANNEL_ID, R.string.notification_download_title, 0
), CoroutineScope {

    /**
     * Builds a fresh context on every read from the IO dispatcher and coroutineJob, so coroutines
     * launched without their own job become children of coroutineJob and end when onDestroy
     * cancels it.
     */
    override val coroutineContext: CoroutineContext
        get() = createCoroutineContext()

    /**
     * Fetched once per service instance, on first use: the holder needs the service's base
     * context, which is attached only after construction. The repositories and tracker below come
     * from this shared holder.
     */
    private val downloadDependenciesHolderSingleton by lazy { DownloadDependenciesHolderSingleton.getInstance(this) }

    private lateinit var notificationHelper: DownloadNotificationHelper
    private val downloadRepository by lazy { downloadDependenciesHolderSingleton.downloadRepository }
    private val downloadTracker by lazy { downloadDependenciesHolderSingleton.downloadTracker }
    private val exoPlayerDownloadRepository by lazy { downloadDependenciesHolderSingleton.exoPlayerDownloadRepository }
    /**
     * Holds the cached DownloadModel for each request id, filled by retrieveDownloadModel and
     * removed by clean once a download completes or fails.
     */
    private val downloadsModelMap = ConcurrentHashMap<String, DownloadModel>()
    /**
     * Holds the cover bitmap for each request id, written from the image loader callback while the
     * notification code reads it.
     */
    private val downloadsImageMap = ConcurrentHashMap<String, Bitmap>()
    private val bitmapLoaderTool = BitmapLoaderTool()
    private val coroutineJob: Job = Job()

    // Tracker and state updates run one at a time, in the order they are handed over, and those
    // handed over before onDestroy still run after it.
    private val orderedUpdatesContext = Dispatchers.IO.limitedParallelism(1) + NonCancellable
    /**
     * Kept so that onDestroy removes the listener from the same manager instance it was added to.
     */
    private var listenedDownloadManager: DownloadManager? = null

    init {
        // Per-download notification ids start right after the foreground notification id
        nextNotificationId = FOREGROUND_NOTIFICATION_ID + 1
    }

    companion object {
        val CHANNEL_ID = "player_download_channel"
        private val JOB_ID = 1
        private var FOREGROUND_NOTIFICATION_ID = 1
        /**
         * Shared by all instances. Each posted completion, failure or removal notification takes
         * the current value and then increments it, so with a foreground id of 1 they get 2, 3, 4
         * and so on and do not replace one another.
         */
        private var nextNotificationId = FOREGROUND_NOTIFICATION_ID + 1
    }

    private fun createCoroutineContext(): CoroutineContext {
        return Dispatchers.IO + coroutineJob
    }

    override fun onCreate() {
        super.onCreate()
        notificationHelper = DownloadNotificationHelper(
            this, CHANNEL_ID
        )
        // DownloadService asks for the manager in its first instance only, so each instance adds
        // its listener here and removes it in onDestroy.
        listenedDownloadManager = exoPlayerDownloadRepository.getDownloadManager().apply {
            addListener(downloadManagerListener)
        }
        // Any value the repository reports, true or false, stops the service; onDestroy clears
        // these listeners again.
        exoPlayerDownloadRepository.addDownloadManagerValueListener(object : ValueChangeListener<Boolean> {
            override fun onValueChanged(newValue: Boolean) {
                stopSelf()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        coroutineJob.cancel()
        listenedDownloadManager?.removeListener(downloadManagerListener)
        // Emptying the caches makes a later instance look up models and images again.
        downloadsModelMap.clear()
        downloadsImageMap.clear()
        exoPlayerDownloadRepository.clearDownloadManagerValueListeners()
    }

    override fun getDownloadManager(): DownloadManager = exoPlayerDownloadRepository.getDownloadManager()

    /**
     * PlatformScheduler relies on the platform job scheduler available from API 21; on older
     * versions null is returned and the service gets no scheduler.
     */
    override fun getScheduler(): Scheduler? {
        return if (Util.SDK_INT >= 21) PlatformScheduler(
            this,
            JOB_ID
        ) else null
    }

    override fun getForegroundNotification(
        downloads: MutableList<Download>
    ): Notification {
        // The custom builder shows only the first download in the list; with an empty list it
        // receives a null download and no model lookup takes place.
        val download: Download? = if (downloads.isNotEmpty()) downloads[0] else null
        val customNotificationBuilder = DownloadDependenciesHolderSingleton.getInstance(this).customNotificationBuilder
        // Hands a copy of the list to the tracker on the IO dispatcher without blocking the
        // calling thread; updates keep their order.
        val downloadsSnapshot = downloads.toList()
        launch(orderedUpdatesContext) {
            downloadTracker.onDownloadChanged(downloadsSnapshot)
        }
        return if (customNotificationBuilder != null) {
            val id = download?.request?.id.orEmpty()
            // Blocks until the model is cached. The image load this starts finishes later, so the
            // large icon shows up only on a later refresh of the notification.
            download?.let { retrieveDownloadModel(id) }
            val customNotification = customNotificationBuilder.buildProgressNotification(
                download, downloadsModelMap[id]
            )
            downloadsImageMap[id]?.also {
                customNotification.setLargeIcon(it)
            }
            customNotification.build()
        } else notificationHelper.buildProgressNotification(
            this, R.drawable.ic_download,
                null, null, downloads
        )
    }

    /**
     * Only onDownloadChanged does anything; every other callback is a no-op.
     */
    private val downloadManagerListener = object : DownloadManager.Listener {
        override fun onInitialized(downloadManager: DownloadManager) {}
        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?
        ) {
            notifyDownloadChanged(download)
        }
        override fun onDownloadRemoved(
            downloadManager: DownloadManager,
            download: Download
        ) { }

        override fun onDownloadsPausedChanged(
            downloadManager: DownloadManager,
            downloadsPaused: Boolean
        ) { }

        override fun onIdle(downloadManager: DownloadManager) { }
        override fun onWaitingForRequirementsChanged(
            downloadManager: DownloadManager,
            waitingForRequirements: Boolean
        ) { }

        override fun onRequirementsStateChanged(
            downloadManager: DownloadManager,
            requirements: Requirements,
            notMetRequirements: Int
        ) { }
    }

    /**
     * Worked case for a completed download: the model is looked up, a completed notification is
     * built with any cached icon and posted at the next id (for example 2), the cache entries are
     * dropped, and then the repository state is set and the tracker informed.
     */
    private fun notifyDownloadChanged(download: Download) {
        Logger.d(
            ConstantsDownloads.LOG_TAG,
            "PlayerDownloadService :: onDownloadChanged :: state=${download.state}"
        )
        val state = download.state
        val id = download.request.id
        // Only the completed, failed and removing states produce a notification; every other state
        // only reaches the repository and tracker update below.
        val notification = when (state) {
            Download.STATE_COMPLETED -> {
                retrieveDownloadModel(id)
                val customNotificationBuilder = DownloadDependenciesHolderSingleton
                    .getInstance(this).customNotificationBuilder
                val nBuilder = customNotificationBuilder?.buildCompletedNotification(
                    download,
                    downloadsModelMap[id]
                )
                downloadsImageMap[id]?.also {
                    nBuilder?.setLargeIcon(it)
                }
                // The fallback uses the library helper, with the request's custom data decoded as
                // UTF-8 as the notification message.
                val builtNotification = nBuilder?.build()
                    ?: notificationHelper.buildDownloadCompletedNotification(
                        this,
                        R.drawable.ic_download_done,
                        null,
                        Util.fromUtf8Bytes(download.request.data)
                    )
                // Runs after the notification is built, so a later download with the same id looks
                // up its model and image afresh.
                clean(id)
                builtNotification
            }

            Download.STATE_FAILED -> {
                retrieveDownloadModel(id)
                val customNotificationBuilder = DownloadDependenciesHolderSingleton
                    .getInstance(this).customNotificationBuilder
                val nBuilder = customNotificationBuilder?.buildFailedNotification(
                    download,
                    downloadsModelMap[id]
                )
                downloadsImageMap[id]?.also {
                    nBuilder?.setLargeIcon(it)
                }
                val builtNotification = nBuilder?.build()
                    ?: notificationHelper.buildDownloadFailedNotification(
                        this,
                        R.drawable.ic_download_done,
                        null,
                        Util.fromUtf8Bytes(download.request.data)
                    )
                clean(id)
                builtNotification
            }

            Download.STATE_REMOVING -> {
                val customNotificationBuilder = DownloadDependenciesHolderSingleton
                    .getInstance(this).customNotificationBuilder
                // There is no fallback here: without a custom builder, a removal posts no
                // notification.
                customNotificationBuilder?.buildRemovedNotification()?.build()
            }

            else -> null
        }
        notification?.let {
            NotificationUtil.setNotification(
                this,
                nextNotificationId++,
                it
            )
        }
        // Runs after any notification is posted. Within one call the state is written before the
        // tracker is called, and these updates stay in order with those from
        // getForegroundNotification.
        launch(orderedUpdatesContext) {
            downloadRepository.updateDownloadState(
                id,
                state
            )
            downloadTracker.onDownloadChanged(
                listOf(
                    download
                )
            )
        }
    }

    /**
     * Checks the cache first, so the repository is queried only when an id is not cached. Only a
     * found model starts an image load; if none is found, the builders receive a null model.
     */
    private fun retrieveDownloadModel(contentId: String) {
        runBlocking {
            withContext(coroutineContext) {
                if (downloadsModelMap.containsKey(contentId)) return@withContext
                downloadRepository.findByContentId(contentId)?.let {
                    downloadsModelMap[contentId] = it
                    retrieveImage(contentId, it)
                }
            }
        }
    }

    /**
     * A model without an image URL starts no load, and its notifications get no large icon.
     */
    fun retrieveImage(contentId: String, downloadModel: DownloadModel) {
        downloadModel.imageUrl?.let { url ->
            bitmapLoaderTool.loadBitmap(
                this,
                url,
                object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true tells Glide the failure is handled, so the target is not
                        // notified; the id simply gets no bitmap entry.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        resource?.let {
                            downloadsImageMap[contentId] = it
                        }
                        // Returning true stops Glide from also delivering the bitmap to the
                        // target; here the bitmap is used only through downloadsImageMap.
                        return true
                    }
                })
        }
    }

    /**
     * Removes the id from both caches together, so a model and its image never outlive each other
     * here.
     */
    private fun clean(contentId: String) {
        downloadsModelMap.remove(contentId)
        downloadsImageMap.remove(contentId)
    }
}

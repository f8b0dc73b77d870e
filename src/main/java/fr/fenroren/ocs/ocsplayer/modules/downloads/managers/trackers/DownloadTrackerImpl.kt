/*
 * Turns download change events into per-content updates for registered listeners and manages
 * moving download storage to or from the SD card. Every lookup goes through the native downloads
 * list use case, so no download list is cached here. Each change event recomputes the ongoing
 * downloads of the current session. When none remain, it resets the session start time and runs
 * any deferred storage switch, then broadcasts the updates and triggers a connectivity check. A
 * storage switch is applied at once when every download is completed; otherwise it waits in a
 * single pending slot that the next change event with no ongoing download performs.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadStatus
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.exoplayer.ExoPlayerDownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.GetOngoingDownloadsUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers.CheckDownloadConnectivityUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers.GetDownloadStatusUseCase
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.trackers.GetNativeDownloadsListUseCase
import java.util.concurrent.CopyOnWriteArraySet

class DownloadTrackerImpl(
    private val exoPlayerRepository: ExoPlayerRepository,
    private val exoPlayerDownloadRepository: ExoPlayerDownloadRepository,
    private val downloadRepository: DownloadRepository,
    private val getNativeDownloadsListUseCase: GetNativeDownloadsListUseCase,
    private val getDownloadStatusUseCase: GetDownloadStatusUseCase,
    private val checkDownloadConnectivityUseCase: CheckDownloadConnectivityUseCase,
    private val getOngoingDownloadsUseCase: GetOngoingDownloadsUseCase
) : DownloadTracker {
    /**
     * Copy-on-write set, so duplicate registrations are ignored and iteration in onDownloadChanged
     * works on a snapshot, letting listeners add or remove themselves while being notified.
     */
    private val listeners = CopyOnWriteArraySet<DownloadListener>()
    /**
     * Holds at most one pending storage switch; a newer request overwrites it, and it is cleared
     * once performed or cancelled.
     */
    private var switchOnSdCardListener: SwitchOnSdCardListener? = null

    /**
     * Linear search over a freshly fetched list; returns null when no request id matches
     * contentId.
     */
    override fun getDownload(contentId: String): Download? {
        return getDownloadsList().find { download -> download.request.id == contentId }
    }

    override fun getDownloadsList(): List<Download> {
        return getNativeDownloadsListUseCase.execute()
    }

    override fun addListener(listener: DownloadListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: DownloadListener) {
        listeners.remove(listener)
    }

    override suspend fun onDownloadChanged(downloads: List<Download>) {
        val allOngoingDownloadsStartedInOneSession =
            getOngoingDownloadsUseCase.execute(getDownloadsList())
        val ongoingDownloadsList = allOngoingDownloadsStartedInOneSession.ongoingDownloadsList
        // With nothing ongoing the session is over, so its start time is reset and this is the
        // point where a deferred storage switch may run.
        if (ongoingDownloadsList.isEmpty()) {
            downloadRepository.resetDownloadSessionStartTime()
            // A storage switch was deferred until no download is ongoing
            switchOnSdCardListener?.let { listener ->
                Logger.d(
                    ConstantsDownloads.LOG_TAG,
                    "DownloadTrackerImpl :: onDownloadChanged" +
                        " :: switch on sd card"
                )
                listener.perform()
                // Cleared after running so the deferred switch happens only once.
                switchOnSdCardListener = null
            }
        }
        val updates = downloads.map { download ->
            val contentId = download.request.id
            val progress = download.percentDownloaded
            val bytesDownloaded = download.bytesDownloaded
            val status = getDownloadStatus(download)
            // The position is looked up in the session's ongoing list, not in the changed
            // downloads passed to this method.
            val downloadPosition = downloadRepository.getDownloadPosition(
                contentId = contentId,
                downloadsList = ongoingDownloadsList
            )
            // The last two fields are always filled with zero and an empty string by this tracker.
            DownloadUpdate(
                contentId,
                progress,
                bytesDownloaded,
                status,
                downloadPosition,
                allOngoingDownloadsStartedInOneSession.downloadsCountInSession,
                0L,
                ""
            )
        }
        // Each listener receives the whole batch in one call, even when the batch is empty.
        for (listener in listeners) {
            listener.onDownloadChanged(updates)
        }
        // The connectivity check runs only after every listener has been notified.
        checkDownloadConnectivityUseCase.execute()
    }

    override suspend fun getDownloadStatus(download: Download): DownloadStatus {
        return getDownloadStatusUseCase.execute(download)
    }

    override fun switchOnSdCard(allowDownloadOnSdCard: Boolean) {
        // Acts only when the request differs from the current forced state; otherwise any pending
        // switch is cancelled. For example, with the flag off and downloads running, requesting on
        // schedules a switch, and then requesting off matches the current state and drops it,
        // leaving storage unchanged.
        if (exoPlayerRepository.isForcedOnSdCard() != allowDownloadOnSdCard) {
            // Switching now is allowed only when every download is completed; an empty downloads
            // list also qualifies.
            val canSwitchOnSdCardNow = getDownloadsList().filterNot { download ->
                download.state == Download.STATE_COMPLETED
            }.isEmpty()
            if (canSwitchOnSdCardNow) {
                Logger.d(
                    ConstantsDownloads.LOG_TAG,
                    "DownloadTrackerImpl :: switchOnSdCard" +
                        " :: switch now"
                )
                performSwitchOnSdCard(allowDownloadOnSdCard)
            } else {
                Logger.d(
                    ConstantsDownloads.LOG_TAG,
                    "DownloadTrackerImpl :: switchOnSdCard" +
                        " :: schedule switch operation"
                )
                // Captures the requested value and replaces any earlier pending switch.
                switchOnSdCardListener = object : SwitchOnSdCardListener {
                    override fun perform() {
                        performSwitchOnSdCard(allowDownloadOnSdCard)
                    }
                }
            }
        } else {
            Logger.d(
                ConstantsDownloads.LOG_TAG,
                "DownloadTrackerImpl :: switchOnSdCard" +
                    " :: cancel"
            )
            switchOnSdCardListener = null
        }
    }

    /**
     * Sets the forced-storage flag first, then releases the download cache and clears the download
     * manager.
     */
    private fun performSwitchOnSdCard(allowDownloadOnSdCard: Boolean) {
        exoPlayerRepository.initForceOnSdCard(allowDownloadOnSdCard)
        exoPlayerRepository.releaseDownloadCache()
        exoPlayerDownloadRepository.clearDownloadManager()
    }
}

/*
 * Starts an offline download of one piece of content using ExoPlayer's download tooling, after
 * confirming it is not already stored. execute checks the tracker and the repository, and either
 * reports ALREADY_DOWNLOADED or hands off to startDownload. startDownload prepares a
 * DownloadHelper, narrows its video tracks to the requested quality, and waits for a license
 * fetched on the io scope. Only then does it send the request to PlayerDownloadService and store
 * the model. Listener notifications and the overall sequence run on mainCoroutineScope, while the
 * license fetch and the database insert run on ioCoroutineScope.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads

import android.content.Context

import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.util.Util

import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.exceptions.UnsupportedManifestException
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorType
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors.DownloadTrackSelector
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.exoplayer.ExoPlayerDownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.services.PlayerDownloadService
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses.FetchLicenseUseCase

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Holds the collaborators for the download flow: helper creation, persisted download records,
 * video track choice and the tracker of existing downloads.
 */
class StartDownloadUseCase(
    private val context: Context,
    private val exoPlayerDownloadRepository: ExoPlayerDownloadRepository,
    private val downloadRepository: DownloadRepository,
    private val downloadTrackSelector: DownloadTrackSelector,
    private val downloadTracker: DownloadTracker
) {

    /**
     * Returns once the check is done and the work is launched, not when the download is queued;
     * each outcome reaches the caller only through the listeners passed in.
     */
    suspend fun execute(
        downloadModel: DownloadModel,
        selector: DownloadTrackSelector.Selector,
        licenseUrl: String,
        settings : PlayerSettings,
        downloadErrorListener: DownloadErrorListener?,
        fetchLicenseUseCase: FetchLicenseUseCase,
        mainCoroutineScope: CoroutineScope,
        ioCoroutineScope: CoroutineScope,
        startDownloadListener: StartDownloadListener? = null,
        fetchLicenseListener: FetchLicenseListener? = null
    ) {
        // Content counts as downloaded only when both the tracker and the repository know its
        // contentId, so a tracker entry with no stored record still starts a new download.
        if (checkIsAlreadyDownloaded(downloadModel.contentId)) {
            Logger.e(
                ConstantsDownloads.LOG_TAG,
                "StartDownloadUseCase :: content already downloaded"
            )
            // The error is posted on the main scope so the listener runs there, whatever context
            // execute was called from.
            mainCoroutineScope.launch {
                downloadErrorListener?.onDownloadError(DownloadErrorType.ALREADY_DOWNLOADED)
            }
        } else {
            startDownload(
                downloadModel = downloadModel,
                selector = selector,
                licenseUrl = licenseUrl,
                settings = settings,
                downloadErrorListener = downloadErrorListener,
                fetchLicenseUseCase = fetchLicenseUseCase,
                mainCoroutineScope = mainCoroutineScope,
                ioCoroutineScope = ioCoroutineScope,
                startDownloadListener = startDownloadListener,
                fetchLicenseListener = fetchLicenseListener
            )
        }
    }



    private suspend fun startDownload(
        downloadModel: DownloadModel,
        selector: DownloadTrackSelector.Selector,
        licenseUrl: String,
        settings : PlayerSettings,
        downloadErrorListener: DownloadErrorListener?,
        fetchLicenseUseCase: FetchLicenseUseCase,
        mainCoroutineScope: CoroutineScope,
        ioCoroutineScope: CoroutineScope,
        startDownloadListener: StartDownloadListener? = null,
        fetchLicenseListener: FetchLicenseListener? = null
    ) {
        // launch returns at once, so startDownload never actually suspends; everything below runs
        // later on the main scope.
        mainCoroutineScope.launch {
            try {
                val downloadHelper = exoPlayerDownloadRepository.createDownloadHelper(
                    downloadModel.contentUrl,
                    settings
                )
                // If the repository returns no helper, the ?. call skips preparation and no
                // listener is notified.
                downloadHelper?.prepare(
                    object : DownloadHelper.Callback {
                        override fun onPrepared(helper: DownloadHelper) {
                            // Track selections must be replaced before getDownloadRequest so the
                            // request carries them; on false the error listener has already been
                            // told and nothing further happens.
                            if (replaceVideoTrackParams(
                                    downloadHelper,
                                    downloadModel,
                                    selector,
                                    downloadErrorListener
                                )
                            ) {
                                mainCoroutineScope.launch {
                                    // async followed by an immediate await runs the license fetch
                                    // on the io scope while this main-scope coroutine suspends for
                                    // its result.
                                    val fetchLicenseResult = ioCoroutineScope.async {
                                        fetchLicenseUseCase.execute(
                                            downloadModel.contentId,
                                            downloadModel.contentUrl,
                                            licenseUrl,
                                            downloadErrorListener,
                                            mainCoroutineScope,
                                            settings
                                        )
                                    }.await()
                                    Logger.d(
                                        ConstantsDownloads.LOG_TAG,
                                        "StartDownloadUseCase :: fetchLicenseResult : $fetchLicenseResult"
                                    )
                                    // Only OK lets the download proceed; DEVICE_REJECTED_ERROR
                                    // additionally tells fetchLicenseListener, and any other
                                    // result ends this coroutine without a callback here.
                                    when (fetchLicenseResult) {
                                        FetchLicenseUseCase.Result.DEVICE_REJECTED_ERROR -> {
                                            fetchLicenseListener?.onDeviceRejected()
                                            return@launch
                                        }
                                        FetchLicenseUseCase.Result.OK -> {
                                            // Nothing to do
                                        }
                                        else -> {
                                            return@launch
                                        }
                                    }
                                    // contentId serves as both the request id and its custom data,
                                    // encoded as UTF-8; for example, id "abc" gives data bytes
                                    // 0x61 0x62 0x63.
                                    val download = downloadHelper.getDownloadRequest(
                                        downloadModel.contentId,
                                        Util.getUtf8Bytes(downloadModel.contentId)
                                    )
                                    try {
                                        // Passing false as the last argument asks DownloadService
                                        // not to start PlayerDownloadService in the foreground.
                                        DownloadService.sendAddDownload(
                                            context,
                                            PlayerDownloadService::class.java,
                                            download,
                                            false
                                        )
                                    } catch (e: Exception) {
                                        // The exception is only logged and the coroutine
                                        // continues, so the success log, the insert and
                                        // onDownloadAdded run whether or not sending succeeded.
                                        Logger.e(ConstantsDownloads.LOG_TAG, e.message ?: "", e)
                                    } finally {
                                        // The finally block releases the helper on both paths; it
                                        // is not used after this point.
                                        downloadHelper.release()
                                    }
                                    Logger.d(
                                        ConstantsDownloads.LOG_TAG,
                                        "StartDownloadUseCase :: download succeed :: contentId=${downloadModel.contentId}"
                                    )
                                    // The stored model already carries the width, height and
                                    // bitrate written by replaceVideoTrackParams.
                                    ioCoroutineScope.async {
                                        downloadRepository.insert(downloadModel)
                                    }.await()
                                    startDownloadListener?.onDownloadAdded()
                                }
                            }
                        }

                        // Preparation failures are logged and then forwarded on the main scope; no
                        // license is fetched and nothing is stored.
                        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                            Logger.e(ConstantsDownloads.LOG_TAG, "StartDownloadUseCase :: onPrepareError", e)
                            mainCoroutineScope.launch {
                                downloadErrorListener?.onDownloadPreparedError(e)
                            }
                        }
                    }
                )
            } catch (e: UnsupportedManifestException) {
                // Thrown by createDownloadHelper inside this coroutine, so it is caught here.
                downloadErrorListener?.onDownloadError(DownloadErrorType.UNSUPPORTED_MANIFEST_EXCEPTION)
            }
        }
    }

    /**
     * A null contentId is looked up as an empty string. The repository is queried only when the
     * tracker returns a download, so the result is true only if both lookups find the content.
     */
    private suspend fun checkIsAlreadyDownloaded(contentId : String?) : Boolean {
        val download = downloadTracker.getDownload(contentId ?: "")
        return if (download == null) {
            false
        } else {
            val entity = downloadRepository.findByContentId(contentId ?: "")
            entity != null
        }
    }

    /**
     * Runs synchronously inside onPrepared and returns whether a matching video track was found.
     * On success it also writes that track's limits into downloadModel.
     */
    private fun replaceVideoTrackParams(
        downloadHelper: DownloadHelper,
        downloadModel: DownloadModel,
        selector: DownloadTrackSelector.Selector,
        downloadErrorListener: DownloadErrorListener?
    ): Boolean {
        val info = downloadTrackSelector.getVideoTrackToDownload(
            downloadHelper,
            downloadModel.quality,
            selector
        )
        if (info != null) {
            Logger.d(ConstantsDownloads.LOG_TAG, "StartDownloadUseCase :: replaceVideoTrackParams")
            with(downloadHelper) {
                // Clearing first means the chosen parameters replace the helper's default
                // selections for that period instead of adding to them; each entry in
                // trackSelectorParams then adds one selection.
                clearTrackSelections(info.periodIndex)
                info.trackSelectorParams.forEach {
                    addTrackSelection(info.periodIndex, it)
                }
            }
            // These fields change the caller's downloadModel in place; the maximum values of the
            // chosen track are what later get inserted into the repository.
            downloadModel.width = info.maxVideoWidth
            downloadModel.height = info.maxVideoHeight
            downloadModel.bitrate = info.maxVideoBitrate
        } else {
            // Unlike the other errors, this listener call is made directly in the helper callback
            // rather than through mainCoroutineScope.
            downloadErrorListener?.onDownloadError(DownloadErrorType.INVALID_VIDEO_QUALITY)
            return false
        }
        return true
    }
}

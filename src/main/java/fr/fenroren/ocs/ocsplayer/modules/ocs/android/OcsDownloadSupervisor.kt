/*
 * Coordinates offline downloads of OCS content by pairing a generic DownloadSupervisor with
 * OCS-specific use cases held in a dependencies holder. A download first prepares the media on the
 * IO scope, then saves the playlist metadata, then hands the model, selector and license URL to
 * the supervisor. If the device is rejected while fetching the license, the download falls back to
 * L3 and is retried in SD quality. License renewal and deletion follow the same order: the OCS
 * step runs on the IO scope first, then the supervisor step. The other methods forward directly to
 * the supervisor or to one use case of the holder.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android

import android.content.Context

import fr.fenroren.ocs.ocsplayer.core.interfaces.AppDataProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProviderResolver
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadSupervisor
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.FetchLicenseListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.StartDownloadListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsAppProvider
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.interfaces.OcsErrorListener
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.DownloadHeader
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.OcsPlayerContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.CheckDownloadSpaceUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.GetGlobalDownloadPercentUseCase
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.usecases.GetLatestDownloadsUseCase

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * By default the dependencies come from the shared holder singleton, while each instance builds
 * its own DownloadSupervisor; tests or callers can inject either one.
 */
class OcsDownloadSupervisor(
    context: Context,
    private val ocsDownloadDependenciesHolder: OcsDownloadDependenciesHolder =
        OcsDownloadDependenciesHolderSingleton.getInstance(context),
    private val downloadSupervisor: DownloadSupervisor = DownloadSupervisor(context)
) {
    /**
     * Read each time media preparation runs, so it must be set before download or renewLicense for
     * those calls to report OCS errors; while null, no listener is passed to preparation.
     */
    private var ocsErrorListener: OcsErrorListener? = null

    /**
     * Stored on the supervisor; renewLicense falls back to a default PlayerSettings() when this
     * was never set or was set to null.
     */
    fun setPlayerSettings(playerSettings: PlayerSettings?) {
        downloadSupervisor.playerSettings = playerSettings
    }

    fun setDownloadErrorListener(downloadErrorListener: DownloadErrorListener) {
        downloadSupervisor.downloadErrorListener = downloadErrorListener
    }

    fun setOcsErrorListener(ocsErrorListener: OcsErrorListener) {
        this.ocsErrorListener = ocsErrorListener
    }

    fun startDownloadService() = downloadSupervisor.startDownloadService()

    /**
     * Suspends until the transfer has been handed to the supervisor. When preparation yields null,
     * it returns before saving metadata or starting anything.
     */
    suspend fun download(
        contentCategory: ContentCategory,
        playerContent: OcsPlayerContent,
        offlinePlaylist: List<OcsPlayerContent>,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        forceSdQuality: Boolean,
        deviceName: String? = null,
        deviceIdToReplace: String? = null,
        startDownloadListener: StartDownloadListener? = null
    ) {
        // The async belongs to the supervisor's IO scope rather than the caller's, so the caller
        // only waits for it; cancelling the caller stops the wait but is not propagated to this
        // job.
        val ocs = downloadSupervisor.ioScope.async {
            ocsDownloadDependenciesHolder.prepareMediaForDownloadUseCase.execute(
                downloadSupervisor.mainScope,
                contentCategory,
                playerContent,
                offlinePlaylist,
                appDataProvider,
                ocsAppProvider,
                forceSdQuality,
                ocsErrorListener,
                deviceName,
                deviceIdToReplace,
            )
        }.await() ?: return
        // Metadata for the whole offline playlist is saved and awaited before startDownload runs,
        // so it is stored by the time the transfer starts.
        downloadSupervisor.ioScope.async {
            ocsDownloadDependenciesHolder.saveDownloadMetaDataUseCase.execute(ocs.offlinePlaylistMetaData)
        }.await()
        downloadSupervisor.startDownload(
            ocs.downloadModel,
            ocs.selector,
            ocs.licenseUrl,
            startDownloadListener,
            object : FetchLicenseListener {
                // Retries with forceSdQuality set to true and otherwise the same arguments and
                // listener, after forceL3Fallback on the shared device manager. The retry runs in
                // the holder's main scope, not the supervisor's, because this callback is not a
                // suspend context.
                override fun onDeviceRejected() {
                    Logger.d(ConstantsOcs.LOG_TAG, "OcsDownloadSupervisor :: onDeviceRejected")
                    // Fall back to L3 and retry the download in SD quality
                    ocsDownloadDependenciesHolder.deviceManager.forceL3Fallback()
                    ocsDownloadDependenciesHolder.mainScope.launch {
                        download(
                            contentCategory,
                            playerContent,
                            offlinePlaylist,
                            appDataProvider,
                            ocsAppProvider,
                            true,
                            deviceName,
                            deviceIdToReplace,
                            startDownloadListener
                        )
                    }
                }
            }
        )
    }

    /**
     * Returns at once and does its work in a coroutine on the supervisor's main scope. Preparation
     * gets an empty offline playlist and no device name or device to replace. If preparation
     * yields null, the existing license is left untouched.
     */
    fun renewLicense(
        contentCategory: ContentCategory,
        playerContent: OcsPlayerContent,
        appDataProvider: AppDataProvider,
        ocsAppProvider: OcsAppProvider,
        forceSdQuality: Boolean
    ) {
        downloadSupervisor.mainScope.launch {
            val ocs = downloadSupervisor.ioScope.async {
                ocsDownloadDependenciesHolder.prepareMediaForDownloadUseCase.execute(
                    downloadSupervisor.mainScope,
                    contentCategory,
                    playerContent,
                    emptyList(),
                    appDataProvider,
                    ocsAppProvider,
                    forceSdQuality,
                    ocsErrorListener,
                )
            }.await() ?: return@launch
            // The stored license for the content id is deleted before the new one is fetched on
            // the IO scope with the current or default player settings.
            downloadSupervisor.deleteLicense(ocs.downloadModel.contentId)
            downloadSupervisor.ioScope.async {
                downloadSupervisor.downloadLicense(
                    ocs.downloadModel.contentId,
                    ocs.downloadModel.contentUrl,
                    ocs.licenseUrl,
                    downloadSupervisor.playerSettings ?: PlayerSettings()
                )
            }.await()
        }
    }

    /**
     * Returns at once. OCS metadata is cleaned on the IO scope and awaited before the supervisor
     * deletes the download itself.
     */
    fun deleteDownload(contentId: String) {
        downloadSupervisor.mainScope.launch {
            downloadSupervisor.ioScope.async {
                ocsDownloadDependenciesHolder.cleanDownloadMetaDataUseCase.execute(contentId)
            }.await()
            downloadSupervisor.deleteDownload(contentId)
        }
    }

    fun pauseDownloads() = downloadSupervisor.pauseDownloads()

    fun resumeDownloads() = downloadSupervisor.resumeDownloads()

    fun addDownloadListener(downloadListener: DownloadListener) = downloadSupervisor.addListener(downloadListener)

    fun removeDownloadListener(downloadListener: DownloadListener) = downloadSupervisor.removeListener(downloadListener)

    fun getMediaProviderResolver(): MediaProviderResolver = downloadSupervisor.getMediaProviderResolver()

    fun initForceOnSdCard(forceOnSdCard: Boolean) = downloadSupervisor.initForceOnSdCard(forceOnSdCard)

    fun switchDownloadOnSdCard(allowDownloadOnSdCard: Boolean) = downloadSupervisor.switchDownloadOnSdCard(allowDownloadOnSdCard)

    fun initDownloadWithMobileDataUseCase(allowDownloadWithMobileData: Boolean) = downloadSupervisor.initDownloadWithMobileData(allowDownloadWithMobileData)

    fun switchAllowDownloadWithMobileData(allowDownloadWithMobileData: Boolean) = downloadSupervisor.switchAllowDownloadWithMobileData(allowDownloadWithMobileData)

    /**
     * This and the suspend methods below each delegate to a single use case of the holder and
     * return its result unchanged.
     */
    suspend fun areDownloadsPaused(): Boolean = ocsDownloadDependenciesHolder.areDownloadsPausedUseCase.execute()

    suspend fun getInitialDownloadUpdate(contentId: String, detailLink: String): DownloadUpdate = ocsDownloadDependenciesHolder.initialDownloadUpdateUseCase.execute(contentId, detailLink)

    /**
     * Passing null as the series id asks the header use case for every download, whereas
     * getSeriesDownloadsHeaders limits it to one series.
     */
    suspend fun getAllDownloadsHeaders(): List<DownloadHeader> = ocsDownloadDependenciesHolder.downloadsHeaderUseCase.execute(null)

    suspend fun getSeriesDownloadsHeaders(seriesId: String): List<DownloadHeader> = ocsDownloadDependenciesHolder.downloadsHeaderUseCase.execute(seriesId)

    suspend fun getCountMovieDownload(): Int = ocsDownloadDependenciesHolder.countMovieDownloadUseCase.execute()

    suspend fun getCountSeriesDownload(): Int = ocsDownloadDependenciesHolder.countSeriesDownloadUseCase.execute()

    /**
     * The byte estimate is passed through as is; the returned Status comes from
     * CheckDownloadSpaceUseCase.
     */
    suspend fun checkDownloadSpace(estimatedDownloadBytes: Long): CheckDownloadSpaceUseCase.Status = ocsDownloadDependenciesHolder.checkDownloadSpaceUseCase.execute(estimatedDownloadBytes)

    /**
     * Unlike most queries here, this one and hasAnyDownload are not suspend functions and run
     * synchronously on the calling thread.
     */
    fun hasRunningDownload(): Boolean = ocsDownloadDependenciesHolder.hasRunningDownloadUseCase.execute()

    fun hasAnyDownload(): Boolean = ocsDownloadDependenciesHolder.hasAnyDownloadUseCase.execute()

    suspend fun checkDownloadConnectivity() {
        ocsDownloadDependenciesHolder.checkDownloadConnectivityUseCase.execute()
    }

    /**
     * The item count is forwarded unchanged to the latest-downloads use case.
     */
    suspend fun getLatestDownloads(itemCount: Int): List<GetLatestDownloadsUseCase.Result> = ocsDownloadDependenciesHolder.latestDownloadsUseCase.execute(itemCount)

    /**
     * The percentage is computed from the update list the caller passes in, not from state kept in
     * this class.
     */
    suspend fun getGlobalDownloadPercent(lastUpdates: List<DownloadUpdate>): GetGlobalDownloadPercentUseCase.Result = ocsDownloadDependenciesHolder.globalDownloadPercentUseCase.execute(lastUpdates)

    /**
     * The same device manager whose forceL3Fallback is triggered when a device is rejected during
     * a download.
     */
    val deviceManager: DeviceManager get() =  ocsDownloadDependenciesHolder.deviceManager
}

/*
 * Serves as a single entry point for the download feature, passing each request to a use case
 * taken from a dependencies holder, which defaults to the per-context singleton instance. Calls
 * that start, delete, pause or resume work, or delete a license, are launched on ioScope and
 * return before that work runs, while the settings, listener and query calls run on the caller's
 * thread or coroutine. The mutable playerSettings and downloadErrorListener properties are read
 * each time an operation runs, not captured once, so assigning them first affects every later
 * call.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads

import android.content.Context
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProviderResolver
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors.DownloadTrackSelector
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadUpdate
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.FetchLicenseListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.downloads.StartDownloadListener
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DownloadSupervisor(
    context: Context,
    private val downloadDependenciesHolder: DownloadDependenciesHolder =
        DownloadDependenciesHolderSingleton.getInstance(context)
) {

    /**
     * Both scopes share this SupervisorJob, so a failing launched child does not cancel its
     * siblings or the other scope.
     */
    private val supervisorJob: CompletableJob = SupervisorJob()

    /**
     * Both scopes are handed to the download and license use cases so that they can run follow-up
     * work on the main thread or on IO.
     */
    val mainScope = CoroutineScope(Dispatchers.Main + supervisorJob)
    val ioScope = CoroutineScope(Dispatchers.IO + supervisorJob)

    var downloadErrorListener: DownloadErrorListener? = null
    /**
     * A null value falls back to a freshly built default PlayerSettings at each use.
     */
    var playerSettings: PlayerSettings? = null

    fun startDownloadService() {
        downloadDependenciesHolder.startDownloadServiceUseCase.execute()
    }

    fun startDownload(
        downloadModel: DownloadModel,
        selector: DownloadTrackSelector.Selector,
        licenseUrl: String,
        startDownloadListener: StartDownloadListener? = null,
        fetchLicenseListener: FetchLicenseListener? = null
    ) {
        // The playerSettings fallback is evaluated inside the coroutine, so a value assigned just
        // after this call but before the coroutine runs is the one used.
        ioScope.launch {
            downloadDependenciesHolder.startDownloadUseCase.execute(
                downloadModel,
                selector,
                licenseUrl,
                playerSettings ?: PlayerSettings(),
                downloadErrorListener,
                downloadDependenciesHolder.fetchLicenseUseCase,
                mainScope,
                ioScope,
                startDownloadListener,
                fetchLicenseListener
            )
        }
    }

    fun deleteDownload(
        contentId: String
    ) {
        ioScope.launch {
            downloadDependenciesHolder.deleteDownloadUseCase.execute(contentId)
        }
    }

    fun pauseDownloads() {
        ioScope.launch {
            downloadDependenciesHolder.pauseAllDownloadsUseCase.execute()
        }
    }

    fun resumeDownloads() {
        ioScope.launch {
            downloadDependenciesHolder.resumeAllDownloadsUseCase.execute()
        }
    }

    fun addListener(listener: DownloadListener) {
        downloadDependenciesHolder.downloadTracker.addListener(listener)
    }

    fun removeListener(listener: DownloadListener) {
        downloadDependenciesHolder.downloadTracker.removeListener(listener)
    }

    /**
     * Each call builds a new resolver, and each lookup reads playerSettings at that moment rather
     * than when the resolver was created.
     */
    fun getMediaProviderResolver() = object : MediaProviderResolver {
        override suspend fun getAlternativeMediaProvider(playerContent: PlayerContent): MediaProvider? {
            return downloadDependenciesHolder.downloadMediaProviderUseCase.execute(
                playerContent,
                playerSettings ?: PlayerSettings()
            )
                .alternativeMediaProvider
        }
    }

    fun initForceOnSdCard(forceOnSdCard: Boolean) {
        downloadDependenciesHolder.initForceOnSdCardUseCase.execute(forceOnSdCard)
    }

    fun switchDownloadOnSdCard(allowDownloadOnSdCard: Boolean) {
        downloadDependenciesHolder.switchDownloadOnSdCardUseCase.execute(allowDownloadOnSdCard)
    }

    /**
     * This runs synchronously and triggers no connectivity check, unlike
     * switchAllowDownloadWithMobileData.
     */
    fun initDownloadWithMobileData(allowDownloadWithMobileData: Boolean) {
        downloadDependenciesHolder.initDownloadWithMobileDataUseCase.execute(
            allowDownloadWithMobileData
        )
    }

    /**
     * The setting is applied before the connectivity check in the same coroutine, so the check
     * always sees the new value.
     */
    fun switchAllowDownloadWithMobileData(allowDownloadWithMobileData: Boolean) {
        ioScope.launch {
            downloadDependenciesHolder.initDownloadWithMobileDataUseCase.execute(
                allowDownloadWithMobileData
            )
            downloadDependenciesHolder.checkDownloadConnectivityUseCase.execute()
        }
    }

    /**
     * This blocks the caller's thread for as long as the use case takes, since it is not launched
     * on ioScope.
     */
    fun hasRunningDownload(): Boolean {
        return downloadDependenciesHolder.hasRunningDownloadUseCase.execute()
    }

    /**
     * The use case runs in the caller's coroutine context, not in ioScope, so the caller chooses
     * its dispatcher.
     */
    suspend fun getInitialDownloadUpdate(
        contentId: String,
        detailLink: String
    ): DownloadUpdate {
        return downloadDependenciesHolder.initialDownloadUpdateUseCase.execute(
            contentId,
            detailLink
        )
    }

    /**
     * This uses the playerSettings parameter, not the property.
     */
    suspend fun downloadLicense(
        contentId: String,
        contentUrl: String,
        licenseUrl: String,
        playerSettings: PlayerSettings
    ) {
        // Unlike startDownload, this suspends the caller until the use case returns, and it passes
        // only mainScope.
        downloadDependenciesHolder.fetchLicenseUseCase.execute(
            contentId,
            contentUrl,
            licenseUrl,
            downloadErrorListener,
            mainScope,
            playerSettings
        )
    }

    fun deleteLicense(contentId: String) {
        // This is fire-and-forget, so the caller gets no result or error back from the deletion.
        ioScope.launch {
            downloadDependenciesHolder.deleteLicenseUseCase.execute(contentId)
        }
    }
}

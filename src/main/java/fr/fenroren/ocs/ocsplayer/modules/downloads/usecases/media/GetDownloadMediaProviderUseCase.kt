/*
 * Builds the playback source for a content item from an offline copy when one can be used. execute
 * looks the content id up in the download tracker and, only for a completed download, fetches the
 * stored download model and license. With all three, it wraps them, together with the player
 * repository, device manager and settings, in a DownloadMediaProvider and marks the content as
 * local. In every other case it returns the same content with no provider.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.media

import com.google.android.exoplayer2.offline.Download
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.media.MediaProviderResult
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.trackers.DownloadTracker
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.media.DownloadMediaProvider
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.downloads.DownloadRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses.LicenseRepository

/**
 * This use case must return a MediaProvider among a downloaded source to given content.
 */
class GetDownloadMediaProviderUseCase(
    private val downloadTracker: DownloadTracker,
    private val downloadRepository: DownloadRepository,
    private val licenseRepository: LicenseRepository,
    private val exoPlayerRepository: ExoPlayerRepository,
    private val deviceManager: DeviceManager
) {

    suspend fun execute(
        content: PlayerContent, playerSettings: PlayerSettings
    ): MediaProviderResult {

        // A null contentId becomes an empty string, so the tracker and both repository lookups
        // below run with that key.
        val contentId = content.contentId ?: ""

        val download = downloadTracker.getDownload(contentId)
        if (download != null && download.state == Download.STATE_COMPLETED) {
            Logger.d(ConstantsDownloads.LOG_TAG, "GetDownloadMediaProviderUseCase :: download completed for $contentId")
            val downloadModel = downloadRepository.findByContentId(contentId)
            val license = licenseRepository.findByContentId(contentId)
            // Both the stored model and the license are needed. If either is missing, the code
            // logs and falls through to the no-provider result, even though the download itself is
            // complete.
            if (downloadModel != null && license != null) {
                val mediaProvider = DownloadMediaProvider(
                        download,
                        downloadModel,
                        license,
                        exoPlayerRepository,
                        deviceManager,
                        playerSettings)
                // This changes the caller's own content object, which is also the one placed in
                // the result.
                content.isLocale = true
                return MediaProviderResult(content, mediaProvider)
            }
            Logger.e(ConstantsDownloads.LOG_TAG, "GetDownloadMediaProviderUseCase :: license null for $contentId => switch to streaming")
        }
        Logger.d(ConstantsDownloads.LOG_TAG, "GetDownloadMediaProviderUseCase :: no locale media for $contentId:: ${download?.state}")
        // A null provider tells the caller that no local source is available; isLocale is left as
        // it was.
        return MediaProviderResult(content, null)
    }
}

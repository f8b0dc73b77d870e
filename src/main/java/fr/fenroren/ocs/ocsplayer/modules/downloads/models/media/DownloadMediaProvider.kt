/*
 * Builds a playable, DRM-protected DASH source for a media item that has already been downloaded,
 * and reports that download's stored video dimensions and bitrate. getMediaSource reads segments
 * from the download's stored location through a local data source. Widevine licensing is answered
 * from the saved offline license data instead of a license server. When the device is flagged for
 * fallback, Widevine is forced to its L3 security level before any session opens.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.models.media

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProvider
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.media.MediaProviderInfo
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel

class DownloadMediaProvider(
    private val download: Download,
    private val downloadModel: DownloadModel,
    private val licenseModel: LicenseModel,
    private val exoPlayerRepository: ExoPlayerRepository,
    private val deviceManager: DeviceManager,
    private val playerSettings: PlayerSettings,
) : MediaProvider {

    override fun getMediaSource(): MediaSource {
        val localDataSourceFactory = exoPlayerRepository.createLocaleDataSourceFactory(
            playerSettings,
            downloadModel.location
        )
        // Key requests are answered locally from the stored license bytes, so playback needs no
        // network license call.
        val localMediaDrmCallback = LocalMediaDrmCallback(licenseModel.offlineKeyId ?: byteArrayOf())

        @Suppress("DEPRECATION") val drmSessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(
                C.WIDEVINE_UUID,
                if (deviceManager.isForcedFallbackToL3) ExoMediaDrm.Provider {
                    val mediaDrm =
                        FrameworkMediaDrm.newInstance(
                            C.WIDEVINE_UUID
                        )
                    // Force L3
                    mediaDrm.setPropertyString("securityLevel", "L3")
                    mediaDrm
                } else FrameworkMediaDrm.DEFAULT_PROVIDER
            )
            .setMultiSession(false)
            .build(localMediaDrmCallback)
        // Playback mode with the saved key set makes the session restore the offline keys;
        // ExoPlayer only accepts this call before any session is acquired, which happens when the
        // returned source is prepared.
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, licenseModel.offlineKeyId)

        download.request.copyWithKeySetId(licenseModel.offlineKeyId)
        val mediaItem = download.request.toMediaItem()

        // This is the MediaSource representing the media to be played.
        return DashMediaSource.Factory(localDataSourceFactory)
            .setDrmSessionManager(drmSessionManager)
            .createMediaSource(mediaItem)
    }

    /**
     * Reports the width, height and bitrate recorded on the download model, not values probed from
     * the stream.
     */
    override fun getMediaProviderInfo(): MediaProviderInfo {
        return MediaProviderInfo(
            videoWidth = downloadModel.width,
            videoHeight = downloadModel.height,
            videoBitrate = downloadModel.bitrate
        )
    }
}

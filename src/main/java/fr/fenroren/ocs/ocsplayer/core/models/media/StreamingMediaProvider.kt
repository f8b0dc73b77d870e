/*
 * Builds an ExoPlayer DASH media source for one piece of content, with Widevine DRM and a retry
 * policy taken from the player settings. getMediaSource gets a data source factory from the
 * repository, builds the load-error policy and the DRM session manager, then checks the URL's
 * inferred type before assembling the DASH source. Any other type raises
 * UnsupportedManifestException, which getMediaSource turns into a listener callback and an
 * IllegalStateException.
 */
package fr.fenroren.ocs.ocsplayer.core.models.media

import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.offline.FilteringManifestParser
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util

import fr.fenroren.ocs.ocsplayer.core.ConstantsCore
import fr.fenroren.ocs.ocsplayer.core.interfaces.MediaProvider
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerErrorListener
import fr.fenroren.ocs.ocsplayer.core.interfaces.PlayerInitError
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent
import fr.fenroren.ocs.ocsplayer.core.models.exceptions.UnsupportedManifestException
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.tools.Logger

import java.io.FileNotFoundException
import java.util.UUID

class StreamingMediaProvider constructor(
    private val content: PlayerContent,
    private val playerSettings: PlayerSettings,
    private val playerErrorListener: PlayerErrorListener?,
    private val exoPlayerRepository: ExoPlayerRepository,
    private val deviceManager: DeviceManager,
    ) : MediaProvider {

    /**
     * This provider supplies no width, height or bitrate, so callers must handle null.
     */
    override fun getMediaProviderInfo(): MediaProviderInfo? = null

    /**
     * Only UnsupportedManifestException is caught; other failures from the repository or builders
     * propagate unchanged. A null content URL becomes an empty string, which infers as an unknown
     * type and so lands in the catch.
     */
    override fun getMediaSource(): MediaSource {
        return try {
            val dataSourceFactory = exoPlayerRepository.createDataSourceFactory(
                playerSettings)

            val loadErrorHandlingPolicy = createLoadErrorHandlingPolicy()
            val drmSessionManager = createDrmSession(content.licenseUrl)
            val mediaSource: MediaSource = createMediaSource(
                content.contentUrl ?: "",
                dataSourceFactory,
                loadErrorHandlingPolicy,
                drmSessionManager
            )
            mediaSource
        } catch (unsupportedManifestException: UnsupportedManifestException) {
            Logger.e(ConstantsCore.LOG_TAG, "StreamingMediaProvider :: getMediaSource", unsupportedManifestException)
            // HLS, Smooth Streaming and unknown types are all reported as DRM_NOT_SUPPORTED; with
            // a null listener only the log and the exception remain.
            playerErrorListener?.onPlayerInitError(PlayerInitError.DRM_NOT_SUPPORTED)
            // The new exception carries no cause, so the detected type survives only in the log
            // above.
            throw IllegalStateException("Error on media source creation")
        }
    }

    private fun createLoadErrorHandlingPolicy(): LoadErrorHandlingPolicy {
        return object : LoadErrorHandlingPolicy {
            /**
             * ExoPlayer retries a failed load at least this many times: the live count for live
             * content, the SVOD count otherwise.
             */
            override fun getMinimumLoadableRetryCount(dataType: Int): Int {
                return if (content.isLive) playerSettings.liveMaxRetryCount else playerSettings.svodMaxRetryCount
            }

            override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
                // C.TIME_UNSET tells ExoPlayer a missing file is fatal and not retried. Other
                // errors wait the settings' delay for the error count so far, e.g. a third failure
                // uses getRetryDelayMsFor(3).
                return if (loadErrorInfo.exception is FileNotFoundException) {
                    Logger.d(ConstantsCore.LOG_TAG,
                        "OCSPlayerExoplayer :: createLoadErrorHandlingPolicy :: FileNotFoundException")
                    C.TIME_UNSET
                } else {
                    playerSettings.getRetryDelayMsFor(loadErrorInfo.errorCount)
                }
            }

            /**
             * Every failing track is excluded for the same fixed time, whatever the error.
             */
            override fun getBlacklistDurationMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
                return playerSettings.trackBlacklistMs
            }

            override fun onLoadTaskConcluded(loadTaskId: Long) {
                //Do nothing
            }
        }
    }


    private fun createMediaSource(
        contentUrl: String,
        dataSourceFactory: DataSource.Factory,
        loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
        drmSessionManager: DrmSessionManager
    ): MediaSource {
        val contentUri = Uri.parse(contentUrl)
        // Util.inferContentType works mainly from the URI path's extension, so a DASH URL without
        // a recognised extension is rejected as UNKNOWN.
        val contentType: Int = Util.inferContentType(contentUri)

        Logger.d(ConstantsCore.LOG_TAG, "StreamingMediaProvider :: createMediaSource :: type=$contentType")

        if (contentType == C.TYPE_SS)
            throw UnsupportedManifestException(UnsupportedManifestException.SourceType.SMOOTH_STREAMING)

        if (contentType == C.TYPE_HLS)
            throw UnsupportedManifestException(UnsupportedManifestException.SourceType.HLS)

        if (contentType != C.TYPE_DASH)
            throw UnsupportedManifestException(UnsupportedManifestException.SourceType.UNKNOWN)

        // FilteringManifestParser gets no stream keys, so the parsed manifest keeps all its
        // representations.
        return DashMediaSource.Factory(dataSourceFactory)
            .setManifestParser(
                FilteringManifestParser(
                    DashManifestParser(),
                    null
                )
            )
            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
            .setDrmSessionManager(drmSessionManager)
            .createMediaSource(MediaItem.fromUri(contentUrl))
    }

    private fun createDrmSession(licenseUrl: String?): DrmSessionManager {
        Logger.d(ConstantsCore.LOG_TAG, "StreamingMediaProvider :: createDrmSession :: enter method")
        // Without a license URL no Widevine sessions are opened.
        if (licenseUrl == null) return DrmSessionManager.getDummyDrmSessionManager()
        val drmCallback = HttpMediaDrmCallback(
            licenseUrl,
            exoPlayerRepository.createHttpDataSourceFactory()
        )
        val drmProvider = if (deviceManager.isForcedFallbackToL3) {
            // Forces Widevine L3 security level
            object : ExoMediaDrm.Provider {
                /**
                 * The requested UUID is ignored, and each new Widevine instance is set to L3
                 * before the session manager uses it.
                 */
                override fun acquireExoMediaDrm(uuid: UUID): ExoMediaDrm {
                    val frameworkMediaDrm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)
                    frameworkMediaDrm.setPropertyString("securityLevel", "L3")
                    return frameworkMediaDrm
                }
            }
        } else {
            FrameworkMediaDrm.DEFAULT_PROVIDER
        }
        // Widevine is the only registered scheme, and with multi-session off one license request
        // must cover every key the content needs.
        return DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(
            C.WIDEVINE_UUID,
            drmProvider
        ).setMultiSession(false).build(drmCallback)
    }

}

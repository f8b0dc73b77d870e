/*
 * Downloads an offline Widevine license for a DASH stream and stores it. The manifest is loaded
 * from the content URL and the DRM init data of its first period is read. An OfflineLicenseHelper,
 * optionally pinned to L3, then requests the license from the license URL. The key set id and
 * remaining duration are saved through the license repository, and failures map to a Result,
 * usually after notifying the error listener on the main scope.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.usecases.licenses

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.MediaDrmCallbackException
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.source.dash.DashUtil
import com.google.android.exoplayer2.upstream.HttpDataSource
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManager
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepository
import fr.fenroren.ocs.ocsplayer.core.tools.Logger
import fr.fenroren.ocs.ocsplayer.modules.downloads.ConstantsDownloads
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorType
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.LicenseModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.licenses.LicenseRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FetchLicenseUseCase(
    private val exoPlayerRepository: ExoPlayerRepository,
    private val licenseRepository: LicenseRepository,
    private val deviceManager: DeviceManager
) {

    /**
     * Errors while loading the manifest or init data propagate to the caller, because they happen
     * before the try block.
     */
    suspend fun execute(
        contentId: String,
        contentUrl: String,
        licenseUrl: String,
        errorListener: DownloadErrorListener?,
        mainCoroutineScope: CoroutineScope,
        playerSettings: PlayerSettings
    ): Result {
        val dashDataSourceFactory = exoPlayerRepository.createHttpDataSourceFactory()
        val dataSource = dashDataSourceFactory.createDataSource()
        val dashManifest = DashUtil.loadManifest(dataSource, Uri.parse(contentUrl))
        // Only period 0 is inspected, and a null result means no DRM init data was found there.
        val dashInitData = DashUtil.loadFormatWithDrmInitData(
            dataSource, dashManifest.getPeriod(0)
        )

        // The listener call and the log run later on the main scope, and the method returns
        // GENERIC_ERROR without waiting for them.
        if (dashInitData == null) {
            mainCoroutineScope.launch {
                errorListener?.onDownloadError(DownloadErrorType.DASH_INIT_ERROR)
                Logger.e(
                    ConstantsDownloads.LOG_TAG,
                    "FetchLicenseUseCase :: error dashInitData is null"
                )
            }
            return Result.GENERIC_ERROR
        }

        // With forced fallback, the session manager is built by hand so that each MediaDrm it
        // creates gets the L3 property before use; otherwise the library's default Widevine helper
        // is used.
        val offlineLicenseHelper = if (deviceManager.isForcedFallbackToL3) {
            // Forces the Widevine L3 security level on the media DRM
            val provider = ExoMediaDrm.Provider {
                val mediaDrm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)
                mediaDrm.setPropertyString("securityLevel", "L3")
                return@Provider mediaDrm
            }
            // Passing false lets a license server URL carried in the key request take precedence
            // over licenseUrl, and requests reuse the manifest's data source factory.
            val licenseData = HttpMediaDrmCallback(licenseUrl,
                false, dashDataSourceFactory)
            val drmSessionManager = DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, provider)
                .build(licenseData)
            OfflineLicenseHelper(
                drmSessionManager,
                DrmSessionEventListener.EventDispatcher()
            )
        } else {
            OfflineLicenseHelper.newWidevineInstance(
                licenseUrl, dashDataSourceFactory,
                DrmSessionEventListener.EventDispatcher()
            )
        }

        try {
            // Blocks until the license server answers and returns the key set id needed later for
            // offline playback.
            val keySetId = offlineLicenseHelper.downloadLicense(dashInitData)
            // The first value of the pair is the remaining license duration in seconds; the second
            // is ignored.
            val drmConfig = offlineLicenseHelper.getLicenseDurationRemainingSec(keySetId)
            // Storing the insertion time lets GetLicenseDurationRemainingUseCase subtract elapsed
            // time later.
            licenseRepository.insert(
                LicenseModel(
                    contentId,
                    contentUrl,
                    licenseUrl,
                    keySetId,
                    System.currentTimeMillis(),
                    drmConfig.first
                )
            )

            Logger.d(ConstantsDownloads.LOG_TAG, "FetchLicenseUseCase :: insert license for $contentId")
            return Result.OK
        } catch (e: Exception) {

            // Only an HTTP 400 from the license request on a device reporting L1 maps to
            // DEVICE_REJECTED_ERROR, and that path neither logs nor notifies the listener.
            if (e is DrmSession.DrmSessionException) {
                val cause = e.cause
                if (cause is MediaDrmCallbackException) {
                    val exception = cause.cause
                    if (exception is HttpDataSource.InvalidResponseCodeException) {
                        if (exception.responseCode == 400 &&
                            deviceManager.getWidevineLevel() == WidevineDrm.WidevineLevel.L1.level
                        ) {
                            return Result.DEVICE_REJECTED_ERROR
                        }
                    }
                }
            }

            // Every other failure, including a 400 on non-L1 devices, is reported as
            // DASH_INIT_ERROR.
            mainCoroutineScope.launch {
                errorListener?.onDownloadError(DownloadErrorType.DASH_INIT_ERROR)
                Logger.e(
                    ConstantsDownloads.LOG_TAG,
                    "FetchLicenseUseCase :: exception",
                    e
                )
            }
            return Result.GENERIC_ERROR
        } finally {
            // Runs after success and after every caught failure, so the helper is released once
            // per call.
            offlineLicenseHelper.release()
        }
    }

    enum class Result {
        OK,
        GENERIC_ERROR,
        DEVICE_REJECTED_ERROR
    }
}

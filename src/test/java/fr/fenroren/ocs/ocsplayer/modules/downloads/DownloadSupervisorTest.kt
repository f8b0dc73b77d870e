/*
 * Checks that starting a download from an HLS playlist URL reports UNSUPPORTED_MANIFEST_EXCEPTION
 * through the supervisor's error listener. The error arrives asynchronously. The test therefore
 * idles the main looper in a loop until a listener call lands or 10 s pass.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads

import android.os.Looper
import fr.fenroren.ocs.ocsplayer.core.models.Directory
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorListener
import fr.fenroren.ocs.ocsplayer.modules.downloads.interfaces.DownloadErrorType
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors.DownloadTrackSelector
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadModel
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DownloadSupervisorTest {

    @Test
    fun anHlsManifestIsReportedAsUnsupported() {
        // A thread-safe list, since the listener may be called on a thread other than the one
        // running the polling loop.
        val errors = CopyOnWriteArrayList<DownloadErrorType>()
        val supervisor = DownloadSupervisor(RuntimeEnvironment.getApplication())
        supervisor.downloadErrorListener = object : DownloadErrorListener {
            override fun onDownloadError(downloadErrorType: DownloadErrorType) { errors.add(downloadErrorType) }
            override fun onDownloadPreparedError(io: IOException) {}
        }

        // The content URL ends in .m3u8, an HLS playlist, and nothing is served at it.
        supervisor.startDownload(
            DownloadModel(
                "id", DownloadQuality.HighBitrateQuality(), appVersion = "1",
                contentUrl = "https://localhost/master.m3u8", location = Directory.Location.INTERNAL
            ),
            DownloadTrackSelector.Selector.BITRATE, ""
        )
        val deadline = System.currentTimeMillis() + 10_000
        while (errors.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        // Exactly one onDownloadError call with that type is expected; onDownloadPreparedError
        // calls are ignored and not counted.
        assertEquals(listOf(DownloadErrorType.UNSUPPORTED_MANIFEST_EXCEPTION), errors)
    }
}

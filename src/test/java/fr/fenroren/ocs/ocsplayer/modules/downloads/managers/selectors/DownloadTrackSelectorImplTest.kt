/*
 * Serves a fixed DASH manifest from an in-process HTTP server and prepares a DownloadHelper on it
 * through the module's repositories. It then checks which video track DownloadTrackSelectorImpl
 * picks for a given quality and selection rule. The helper is built and prepared before each test.
 * After each test it is released, together with the download cache and the server. Tests differ
 * only in the quality and the rule passed to the selector.
 */
package fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors

import android.content.Context
import android.os.Looper
import com.google.android.exoplayer2.offline.DownloadHelper
import com.sun.net.httpserver.HttpServer
import fr.fenroren.ocs.ocsplayer.core.managers.device.DeviceManagerImpl
import fr.fenroren.ocs.ocsplayer.core.models.PlayerSettings
import fr.fenroren.ocs.ocsplayer.core.models.drm.WidevineDrm
import fr.fenroren.ocs.ocsplayer.core.repositories.exoplayer.ExoPlayerRepositoryImpl
import fr.fenroren.ocs.ocsplayer.modules.downloads.managers.selectors.DownloadTrackSelector.Selector
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.DownloadQuality
import fr.fenroren.ocs.ocsplayer.modules.downloads.models.VideoTrackInfo
import fr.fenroren.ocs.ocsplayer.modules.downloads.repositories.exoplayer.ExoPlayerDownloadRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetSocketAddress
import java.util.UUID

/** Picks the video track of a DASH manifest served on localhost, as a download does. */
@RunWith(RobolectricTestRunner::class)
class DownloadTrackSelectorImplTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port, which is read back from server.address when the URL
     * is built.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    /**
     * A minimal Widevine description for DeviceManagerImpl, with level L3, empty HDCP levels and a
     * random UUID.
     */
    private val widevineDrm = object : WidevineDrm {
        override val uniqueUUID: UUID = UUID.randomUUID()
        override val widevineLevel = WidevineDrm.WidevineLevel.L3
        override val HDCPLevel = ""
        override val maxHDCPLevel = ""
    }
    private val exoPlayerRepository = ExoPlayerRepositoryImpl(context, DeviceManagerImpl(context, widevineDrm))
    private lateinit var helper: DownloadHelper

    @Before
    fun prepareHelper() {
        // Answers the manifest path with the manifest bytes and a matching length; segment paths
        // have no handler.
        server.createContext("/manifest.mpd") { exchange ->
            val body = MANIFEST.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The !! fails the setup at once if no helper is created for this URL.
        helper = ExoPlayerDownloadRepositoryImpl(context, exoPlayerRepository).createDownloadHelper(
            "http://localhost:${server.address.port}/manifest.mpd", PlayerSettings()
        )!!
        var prepared = false
        helper.prepare(object : DownloadHelper.Callback {
            override fun onPrepared(helper: DownloadHelper) { prepared = true }
            // Rethrows the preparation error, so a bad manifest surfaces as an exception instead
            // of leaving prepared false.
            override fun onPrepareError(helper: DownloadHelper, e: IOException) = throw e
        })
        // The callback comes through the main looper, so the looper is idled every 10 ms until
        // preparation ends or 10 s pass; on timeout the tests run with an unprepared helper.
        val deadline = System.currentTimeMillis() + 10_000
        while (!prepared && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @After
    fun release() {
        // Releases in this order: the helper, then the download cache, then the server.
        helper.release()
        exoPlayerRepository.releaseDownloadCache()
        server.stop(0)
    }

    /**
     * Builds a new selector for each call, so the tests share only the prepared helper.
     */
    private fun select(quality: DownloadQuality, selector: Selector): VideoTrackInfo? =
        DownloadTrackSelectorImpl(context).getVideoTrackToDownload(helper, quality, selector)

    @Test
    fun bitrateRuleTakesTheHighestBitrateUpToTheQuality() {
        // Of the four video tracks the expected pick is v2, the highest bandwidth that
        // MediumBitrateQuality allows; its width and height come with it.
        val info = select(DownloadQuality.MediumBitrateQuality(), Selector.BITRATE)!!
        assertEquals(listOf(1280, 720, 2_100_001), listOf(info.maxVideoWidth, info.maxVideoHeight, info.maxVideoBitrate))
        // the video track, then the two audio tracks and the subtitle track
        assertEquals(4, info.trackSelectorParams.size)
    }

    @Test
    fun widthRuleTakesTheFirstTallestTrackUpToTheHeight() {
        // v4, at 1088 lines, is expected to be passed over, which leaves v3 at 1920x1080 as the
        // first tallest track that fits.
        val info = select(DownloadQuality.HighBitrateQuality(), Selector.WIDTH)!!
        assertEquals(listOf(1920, 1080), listOf(info.maxVideoWidth, info.maxVideoHeight))
        assertEquals(4, info.trackSelectorParams.size)
    }

    @Test
    fun noTrackUnderTheQualityGivesNothing() {
        // 500 000 is below v1's 1 000 000, the lowest video bandwidth, so no track qualifies and
        // the result is null.
        assertNull(select(DownloadQuality.CustomBitrateQuality(500_000), Selector.BITRATE))
    }

    companion object {
        /**
         * Builds one video Representation line; all four share the same codec string, so they
         * differ only in bandwidth, width and height.
         */
        private fun video(id: String, bandwidth: Int, width: Int, height: Int) =
            """<Representation id="$id" bandwidth="$bandwidth" width="$width" height="$height" codecs="avc1.4d401f"/>"""

        /**
         * ${'$'} puts a literal dollar sign into the raw string, giving the DASH template
         * identifiers RepresentationID and Number in segment paths. The presentation is static, 60
         * s long, in 4 s segments, with four video tracks, French and English audio, and one
         * French text track.
         */
        private val MANIFEST = """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT60S" minBufferTime="PT2S">
 <Period id="0" start="PT0S">
  <AdaptationSet contentType="video" mimeType="video/mp4">
   <SegmentTemplate timescale="1" duration="4" startNumber="1" initialization="${'$'}RepresentationID${'$'}/init.mp4" media="${'$'}RepresentationID${'$'}/${'$'}Number${'$'}.m4s"/>
   ${video("v1", 1_000_000, 640, 360)}
   ${video("v2", 2_100_001, 1280, 720)}
   ${video("v3", 3_000_000, 1920, 1080)}
   ${video("v4", 4_500_000, 1920, 1088)}
  </AdaptationSet>
  <AdaptationSet contentType="audio" mimeType="audio/mp4" lang="fr">
   <SegmentTemplate timescale="1" duration="4" startNumber="1" initialization="a1/init.mp4" media="a1/${'$'}Number${'$'}.m4s"/>
   <Representation id="a1" bandwidth="128000" codecs="mp4a.40.2" audioSamplingRate="48000"/>
  </AdaptationSet>
  <AdaptationSet contentType="audio" mimeType="audio/mp4" lang="en">
   <SegmentTemplate timescale="1" duration="4" startNumber="1" initialization="a2/init.mp4" media="a2/${'$'}Number${'$'}.m4s"/>
   <Representation id="a2" bandwidth="128000" codecs="mp4a.40.2" audioSamplingRate="48000"/>
  </AdaptationSet>
  <AdaptationSet contentType="text" mimeType="text/vtt" lang="fr">
   <Representation id="t1" bandwidth="1000"><BaseURL>t1.vtt</BaseURL></Representation>
  </AdaptationSet>
 </Period>
</MPD>"""
    }
}

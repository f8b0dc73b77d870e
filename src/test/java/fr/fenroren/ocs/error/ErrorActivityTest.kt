/*
 * Drives app start under Robolectric through StartHelper's simulated device and checks which error
 * screen appears and where its buttons lead. Each test prepares the device, sign-in, profile,
 * backend and downloads, then opens the launcher intent. The returned trip lists the activities
 * started, in order, and the texts of each screen. One case starts offline and retries, one stops
 * the backend after sign-in, and one keeps a download and goes offline so that the error screen
 * leads to the downloads page.
 */
package fr.fenroren.ocs.error

import android.net.Uri
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.util.MimeTypes
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.app.views.SplashScreenActivity
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.error.views.activities.ErrorActivity
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.ocsplayer.modules.downloads.DownloadDependenciesHolderSingleton
import fr.fenroren.ocs.screens.ScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class])
class ErrorActivityTest {

    @After
    fun tearDown() {
        // Each test starts MainApplication again, and without this the next one would find a Koin
        // context already started.
        stopKoin()
    }

    @Test
    fun noConnectionShowsTheErrorScreenWhoseRetryStartsAgain() {
        // Signed out and offline, pressing retry starts the splash screen again, which fails the
        // same way, so the trip ends on a second ErrorActivity.
        val trip = device(online = false).open(launcher(), press = listOf("error_retry_button"), waitMillis = 1000)

        assertEquals(
            listOf(SplashScreenActivity::class.java, ErrorActivity::class.java, SplashScreenActivity::class.java, ErrorActivity::class.java),
            trip.activities()
        )
        // Index 1 is the first ErrorActivity, the screen on which the retry button was pressed.
        val texts = trip.screens[1].texts
        assertTrue(app.getString(R.string.error_no_connection_title) in texts)
        assertTrue(app.getString(R.string.no_connection_no_downloads_text) in texts)
        // Signed out: no going on offline.
        assertFalse(app.getString(R.string.appstart_goto_downloads) in texts)
    }

    @Test
    fun backendDownAtStartShowsTheLoadingError() {
        val device = device()
        signIn()
        // Stopped after signIn and before the start, so only the requests made while starting meet
        // a stopped backend.
        BackendStandIn.stop()

        val trip = device.open(launcher(), waitMillis = 3000)

        assertEquals(listOf(SplashScreenActivity::class.java, ErrorActivity::class.java), trip.activities())
        assertTrue(app.getString(R.string.error_loading_title) in trip.last.texts)
    }

    @Test
    fun signedInWithADownloadGoesOnOfflineToMyDownloads() {
        val device = device()
        signIn()
        createProfile("Alex", child = false)
        // A download kept from an earlier session: none completes here, the licence stand-in refuses
        // every licence.
        val downloads = DownloadDependenciesHolderSingleton.getInstance(app).exoPlayerDownloadRepository.getDownloadManager()
        downloads.addDownload(
            DownloadRequest.Builder("film-1", Uri.parse("https://api.streaming.example/media/s/manifest.mpd"))
                .setMimeType(MimeTypes.APPLICATION_MPD).build(),
            1
        )
        // Waits until the download index holds the entry before going offline, so the start can
        // read it from there.
        waitFor { downloads.downloadIndex.getDownload("film-1") != null }
        device.network(wifi = false)
        try {
            val trip = device.open(launcher(), press = listOf("error_goto_downloads_button"))

            assertEquals(listOf(SplashScreenActivity::class.java, ErrorActivity::class.java, ScreenActivity::class.java), trip.activities())
            assertEquals("myDownloads", trip.last.activity.intent.getStringExtra(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))
        } finally {
            // Runs even when an assertion fails, so the kept download does not reach later tests;
            // the wait below lets the removal reach the index.
            downloads.removeAllDownloads()
            waitFor { downloads.downloadIndex.getDownload("film-1") == null }
        }
    }

    // The download manager writes its index on its own thread.
    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for at most 10 s and returns quietly on timeout, which leaves the
        // following assertion to fail.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }
}

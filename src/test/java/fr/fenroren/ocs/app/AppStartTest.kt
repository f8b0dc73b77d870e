package fr.fenroren.ocs.app

import fr.fenroren.ocs.app.StartHelper.actionOf
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.link
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.app.views.SplashScreenActivity
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.navigation.views.activities.RouteDeeplinksActivity
import fr.fenroren.ocs.profiles.views.activities.ProfileCreationActivity
import fr.fenroren.ocs.screens.ScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class])
class AppStartTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun firstStartAfterSignInOpensTheProfileCreation() {
        assertEquals(MainApplication::class.java.name, app.applicationInfo.className)
        val device = device()
        signIn()

        val trip = device.open(launcher(), waitMillis = 3000)

        assertEquals(listOf(SplashScreenActivity::class.java, ProfileCreationActivity::class.java), trip.activities())
    }

    @Test
    fun linkGivenAtStartIsRoutedToItsPage() {
        val trip = device().open(link("live?livekey=channel-2"))

        // the live page then asks to sign in, to play the channel
        assertEquals(listOf(SplashScreenActivity::class.java, RouteDeeplinksActivity::class.java, ScreenActivity::class.java), trip.activities().take(3))
        val home = trip.screens[2].activity.intent
        assertEquals(actionOf(HomePageDestination.Builder().forReplayPageRedirection(false)), home.action)
        assertEquals("live", home.getStringExtra(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))
        assertEquals("channel-2", home.getStringExtra(HomePageDestination.EXTRA_LIVE_KEY_AUTOPLAY))
    }

    @Test
    fun offlineShortcutOpensMyDownloadsAndTheSplashRedirectsNoMore() {
        val device = device()

        val trip = device.open(launcher(), press = listOf("splash_goto_downloads_button"))

        // signed out, My downloads' page then asks to sign in
        assertEquals("myDownloads", trip.screens[1].activity.intent.getStringExtra(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))
        assertNull(device.idle(3000))
        assertFalse(trip.screens[0].activity.isFinishing)
    }
}

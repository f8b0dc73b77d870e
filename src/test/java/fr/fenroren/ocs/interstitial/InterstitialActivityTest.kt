/*
 * Checks the interstitial shown at start when it is followed, skipped or invalid. Every start
 * passes through SplashScreenActivity and RouteDeeplinksActivity before InterstitialActivity, and
 * toInterstitial holds that sequence as the expected prefix of each trip. Following the
 * interstitial routes again and opens its detail page in ScreenActivity. Skipping it opens the
 * replay home page, and an interstitial with no images is dropped for the home page.
 */
package fr.fenroren.ocs.interstitial

import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.actionOf
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.app.views.SplashScreenActivity
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.interstitial.views.activities.InterstitialActivity
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.navigation.views.activities.RouteDeeplinksActivity
import fr.fenroren.ocs.screens.ScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class])
class InterstitialActivityTest {

    /**
     * Activities expected up to the interstitial, in start order; the tests append what follows or
     * take a shorter prefix.
     */
    private val toInterstitial = listOf(SplashScreenActivity::class.java, RouteDeeplinksActivity::class.java, InterstitialActivity::class.java)

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun interstitialIsShownOnceAndFollowedToItsContent() {
        val device = device()
        // Kept as seen for a signed-in account.
        signIn()
        createProfile("Alex", child = false)

        val trip = device.open(launcher(), press = listOf("follow_interstitial"))

        // Following the interstitial passes through RouteDeeplinksActivity a second time before
        // ScreenActivity.
        assertEquals(toInterstitial + RouteDeeplinksActivity::class.java + ScreenActivity::class.java, trip.activities())
        // screens[2] is the InterstitialActivity.
        assertTrue("Voir la saison 2" in trip.screens[2].texts)
        val page = trip.last.activity.intent
        // The interstitial's content lands as the series page, with its detail link set as an
        // extra.
        assertEquals("series", page.getStringExtra(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))
        assertEquals(
            "https://api.streaming.example/apps/v2/details/serie-ligne-de-crete",
            page.getStringExtra(HomePageDestination.EXTRA_DETAIL_LINK)
        )
        // The next start does not show it again.
        assertEquals(toInterstitial.take(2) + ScreenActivity::class.java, device.open(launcher()).activities())
    }

    @Test
    fun skippedInterstitialOpensTheHomePage() {
        // Signed out here, and the skip still ends on the replay home page.
        val trip = device().open(launcher(), press = listOf("skip_interstitial"))

        assertEquals(toInterstitial + ScreenActivity::class.java, trip.activities())
        assertEquals("replay", trip.last.activity.intent.getStringExtra(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))
    }

    @Test
    fun invalidInterstitialOpensTheHomePageOnce() {
        val device = device()
        // No image at all: invalid on every platform.
        val interstitial = Interstitial("promo", "", "", 5, "", "link", false)

        val trip = device.open(Actions.openDestination(app, Destination.InterstitialDestination(interstitial)))

        // The last activity's action must match the one built with
        // forReplayPageRedirection(false).
        assertEquals(actionOf(HomePageDestination.Builder().forReplayPageRedirection(false)), trip.last.activity.intent.action)
        // A null from idling 500 ms means no further activity starts, so the home page is opened
        // only once.
        assertNull(device.idle(500))
    }
}

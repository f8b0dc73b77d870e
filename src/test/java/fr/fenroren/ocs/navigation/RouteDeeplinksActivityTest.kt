/*
 * Checks that a deep link opened under a child profile is not followed. Routing ends in
 * ScreenChildActivity on the replay home page instead. The device is signed in and given a child
 * profile before the link intent is opened, so routing sees that profile.
 */
package fr.fenroren.ocs.navigation

import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.actionOf
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.link
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.app.views.SplashScreenActivity
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.navigation.views.activities.RouteDeeplinksActivity
import fr.fenroren.ocs.screens.ScreenChildActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class])
class RouteDeeplinksActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun childProfileGetsTheChildHomeInsteadOfTheLinkedPage() {
        val device = device()
        signIn()
        createProfile("Junior", child = true)

        // A live channel link, which the test expects a child profile not to reach.
        val trip = device.open(link("live?livekey=channel-2"))

        assertEquals(listOf(SplashScreenActivity::class.java, RouteDeeplinksActivity::class.java, ScreenChildActivity::class.java), trip.activities())
        val home = trip.last.activity.intent
        // Compared through actionOf with the action of an intent from a replay home page builder
        // with forReplayPageRedirection(true).
        assertEquals(actionOf(HomePageDestination.Builder().forReplayPageRedirection(true)), home.action)
        assertEquals("replay", home.getStringExtra(HomePageDestination.EXTRA_REDIRECTION_PAGE_VALUE))
    }
}

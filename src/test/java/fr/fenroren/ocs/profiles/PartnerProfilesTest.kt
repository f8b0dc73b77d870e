/*
 * Robolectric tests of a partner account's profiles. importAndChoose signs in the partner account
 * and opens the launcher, choosing Parent on the partner's profile page. The rename tests then
 * start from home and press through the partner's edition pages. Results are checked on the trip's
 * activity sequence and on the selected profile read back through Koin, whose global context is
 * stopped after every test.
 */
package fr.fenroren.ocs.profiles

import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.actionOf
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.fromHome
import fr.fenroren.ocs.app.StartHelper.homeReached
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.app.views.SplashScreenActivity
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.host.Device
import fr.fenroren.ocs.host.DeviceWebView
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.profiles.views.activities.OrangeProfileEditionActivity
import fr.fenroren.ocs.profiles.views.activities.OrangeWebViewActivity
import fr.fenroren.ocs.screens.ScreenActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The partner's profiles, imported, chosen and renamed on the partner's pages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class, DeviceWebView::class])
class PartnerProfilesTest : KoinComponent {

    private val home = actionOf(HomePageDestination.Builder().forReplayPageRedirection(false))

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Casts the use case's output to Success, so a failed read ends the test with a
     * ClassCastException rather than a null.
     */
    private fun selected(): Profile = runBlocking { (get<GetSelectedProfileUseCase>().execute() as Output.Success).result }

    /** A partner account's first start: its profiles imported, then one chosen. */
    private fun importAndChoose(device: Device): Device.Trip {
        signIn("telecom")
        return device.open(launcher(), press = listOf("Parent"))
    }

    @Test
    fun thePartnerProfilesAreImportedThenOneIsChosen() {
        val trip = importAndChoose(device())

        // The order is splash, the partner web view twice (import, then choice), then home. The
        // list is the whole trip, so any extra screen fails the test.
        assertEquals(
            listOf(SplashScreenActivity::class.java, OrangeWebViewActivity::class.java, OrangeWebViewActivity::class.java, ScreenActivity::class.java),
            trip.activities()
        )
        // screens[2] is the second web view, the choice page listing both imported profiles.
        assertTrue(trip.screens[2].texts.containsAll(listOf("Qui regarde ?", "Parent", "Junior")))
        assertEquals(home, homeReached(trip)!!.action)
        assertEquals("Parent", selected().name)
    }

    @Test
    fun thePartnerProfileIsRenamedOnThePartnerPage() {
        val device = device()
        importAndChoose(device)

        // name=Maman types Maman into the field named name before saving.
        val trip = fromHome(device, press = listOf("Modifier le profil", "name=Maman", "Enregistrer"))

        // The edition returns through the partner web view to home.
        assertEquals(listOf(OrangeProfileEditionActivity::class.java, OrangeWebViewActivity::class.java, ScreenActivity::class.java), trip.activities())
        assertEquals(home, homeReached(trip)!!.action)
        assertEquals("Maman", selected().name)
    }

    @Test
    fun aRefusedEditShowsTheErrorAndCancelLeavesTheProfileAsItWas() {
        val device = device()
        importAndChoose(device)

        // An empty name is refused. OK dismisses the error, and Annuler leaves the edition.
        val trip = fromHome(device, press = listOf("Modifier le profil", "name=", "Enregistrer", "OK", "Annuler"))

        // screens[1] is the screen shown after the refused save, and it carries the error text.
        assertTrue(trip.screens[1].texts.contains("Une erreur est survenue. Veuillez réessayer."))
        assertEquals(home, homeReached(trip)!!.action)
        // Cancelling keeps the imported name.
        assertEquals("Parent", selected().name)
    }
}

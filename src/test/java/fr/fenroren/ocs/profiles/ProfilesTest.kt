/*
 * Robolectric tests of a signed-in account's profiles: creation on the first start, the selection
 * list, the selected profile's edition opened from home's avatar, deletion and avatar choice. Each
 * test signs in and seeds profiles through createProfile when it needs them. It drives the
 * launcher or home with labelled presses and typed field=value entries. It then checks the
 * activity sequence, the screen texts, the selection list's row count, or the selected profile
 * read through Koin. Koin is stopped after every test.
 */
package fr.fenroren.ocs.profiles

import androidx.recyclerview.widget.RecyclerView
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.actionOf
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.fromHome
import fr.fenroren.ocs.app.StartHelper.homeReached
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.app.views.SplashScreenActivity
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.models.profiles.Profile
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.error.views.activities.ErrorActivity
import fr.fenroren.ocs.host.Device
import fr.fenroren.ocs.host.DeviceWebView
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.profiles.views.activities.AvatarSelectionActivity
import fr.fenroren.ocs.profiles.views.activities.OcsProfileEditionActivity
import fr.fenroren.ocs.profiles.views.activities.ProfileCreationActivity
import fr.fenroren.ocs.profiles.views.activities.ProfileSelectionActivity
import fr.fenroren.ocs.screens.ScreenActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The profiles of a signed-in account, from the start's routing or the home avatar (the selected profile's edition). */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class, DeviceWebView::class])
class ProfilesTest : KoinComponent {

    private val home = actionOf(HomePageDestination.Builder().forReplayPageRedirection(false))

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Throws a ClassCastException when the read does not succeed.
     */
    private fun selected(): Profile = runBlocking { (get<GetSelectedProfileUseCase>().execute() as Output.Success).result }

    /**
     * Counts the adapter's items rather than the views on screen, so rows scrolled off still
     * count. The add entry, when present, is one of them.
     */
    private fun profileRows(screen: Device.Screen): Int =
        screen.activity.findViewById<RecyclerView>(R.id.profilesChoiceRecyclerView).adapter!!.itemCount

    @Test
    fun aProfileIsMadeWithTheTypedNameThenSelected() {
        val device = device()
        signIn()

        // With no profile, the start lands on creation. field=value types into the view with that
        // id, then skip_interstitial passes the promotion.
        val trip = device.open(launcher(), press = listOf("profile_name_editview=Alice", "Enregistrer", "skip_interstitial"))

        assertEquals(listOf(SplashScreenActivity::class.java, ProfileCreationActivity::class.java), trip.activities().take(2))
        assertEquals(home, homeReached(trip)!!.action)
        assertEquals("Alice", selected().name)
    }

    @Test
    fun anEmptyNameIsRefused() {
        val device = device()
        signIn()

        // Nothing is typed, so Enregistrer is pressed on an empty name. The wait lets the
        // validation message show.
        val trip = device.open(launcher(), press = listOf("Enregistrer"), waitMillis = 3000)

        assertEquals(ProfileCreationActivity::class.java, trip.last.activity.javaClass)
        assertTrue(trip.last.texts.contains("Le nom du profil est obligatoire."))
    }

    @Test
    fun theProfileSelectionOffersNoNewProfileOnceThereAreTen() {
        val device = device()
        signIn()
        (1..10).forEach { createProfile("P$it", child = false) }

        // Changer de profil opens the selection list of the account's profiles.
        val trip = fromHome(device, press = listOf("Changer de profil"))

        assertEquals(ProfileSelectionActivity::class.java, trip.last.activity.javaClass)
        // Ten profiles give ten rows, so at that count the list carries no add entry.
        assertEquals(10, profileRows(trip.last))
    }

    @Test
    fun anotherProfileIsSelected() {
        val device = device()
        signIn()
        createProfile("Alice", child = false)
        createProfile("Bob", child = false)

        val trip = fromHome(device, press = listOf("Changer de profil", "Alice", "skip_interstitial"))

        assertEquals(listOf(OcsProfileEditionActivity::class.java, ProfileSelectionActivity::class.java), trip.activities().take(2))
        // With Alice and Bob the list has three rows: two profiles and the add entry. Compare ten
        // rows for ten profiles.
        assertEquals(3, profileRows(trip.screens[1]))
        assertEquals(home, homeReached(trip)!!.action)
        assertEquals("Alice", selected().name)
    }

    @Test
    fun aSecondProfileIsMadeFromTheSelectionsAddEntry() {
        val device = device()
        signIn()
        createProfile("Alice", child = false)

        // the add entry, after Alice, shows no text
        val trip = fromHome(device, press = listOf("Changer de profil", "profilesChoiceRecyclerView#1", "profile_name_editview=Bob", "Enregistrer"))

        // The order is edition, selection, then creation. Bob, just made, becomes the selected
        // profile.
        assertEquals(
            listOf(OcsProfileEditionActivity::class.java, ProfileSelectionActivity::class.java, ProfileCreationActivity::class.java),
            trip.activities().take(3)
        )
        assertEquals(home, homeReached(trip)!!.action)
        assertEquals("Bob", selected().name)
    }

    @Test
    fun theEditedProfileIsSavedWhenLeaving() {
        val device = device()
        signIn()
        createProfile("Alice", child = false)

        // The home avatar opens the selected profile's edition. The name is changed, the child
        // switch is confirmed, and back leaves the edition, which saves it.
        val trip = fromHome(device, press = listOf("profile_name_editview=Alicia", "Profil enfant", "Confirmer", "back"))

        // Leaving the edition by back reaches home with the replay redirection flag true, unlike
        // the false of a plain trip to home.
        assertEquals(actionOf(HomePageDestination.Builder().forReplayPageRedirection(true)), homeReached(trip)!!.action)
        assertEquals("Alicia", selected().name)
        assertTrue(selected().isChild)
    }

    @Test
    fun aDeletedProfileLeavesTheOthersToChooseFrom() {
        val device = device()
        signIn()
        createProfile("Alice", child = false)
        createProfile("Bob", child = false)

        // The deleted profile is the one the home avatar edits, here Bob, the last created.
        // Afterwards the selection shows Alice only.
        val trip = fromHome(device, press = listOf("Supprimer le profil", "OK"))

        assertEquals(ProfileSelectionActivity::class.java, trip.last.activity.javaClass)
        assertTrue(trip.last.texts.contains("Alice"))
        assertTrue("Bob" !in trip.last.texts)
    }

    @Test
    fun theChosenAvatarComesBackToTheEdition() {
        val device = device()
        signIn()
        // The profile is created with avatar 2, so choosing a different avatar shows in the
        // result.
        createProfile("Alice", child = false, avatarId = "2")

        // Presses the edition's avatar, then an avatar_view in the chooser, then back to the
        // edition and out to home.
        val trip = fromHome(device, press = listOf("avatar_image_view", "avatar_view", "back"))

        assertEquals(
            listOf(OcsProfileEditionActivity::class.java, AvatarSelectionActivity::class.java, OcsProfileEditionActivity::class.java, ScreenActivity::class.java),
            trip.activities()
        )
        // The chosen avatar, 1, has replaced the created 2.
        assertEquals("1", selected().avatarId)
    }

    @Test
    fun aFailedProfileFetchOpensTheErrorScreen() {
        val device = device()
        signIn()
        // The stand-in forgets the account: its token no longer opens the household.
        BackendStandIn.reset()

        // Only the launcher is opened. The start's profile fetch fails and leads from the splash
        // to ErrorActivity.
        val trip = device.open(launcher(), waitMillis = 3000)

        assertEquals(listOf(SplashScreenActivity::class.java, ErrorActivity::class.java), trip.activities())
        // No intent is left unanswered, so the error is shown within the app.
        assertNull(trip.unanswered)
    }
}

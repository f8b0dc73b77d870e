/*
 * Robolectric tests that start the app under MainApplication with the device shadows and drive it
 * through StartHelper. Each test builds a device, usually signs in and creates a profile, then
 * presses labelled controls from home. It checks the trip's last screen, the intent left
 * unanswered at its end, or state read back through Koin use cases. The global Koin context is
 * stopped after every test, so no test resolves from another's container.
 */
package fr.fenroren.ocs.profiles

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.actionOf
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.fromHome
import fr.fenroren.ocs.app.StartHelper.homeReached
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.app.views.SplashScreenActivity
import fr.fenroren.ocs.core.commons.Constants
import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.domain.destinations.Destination.HomePageDestination
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileIdUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingAnsweredUseCase
import fr.fenroren.ocs.core.domain.user.GetTrackingEnabledUseCase
import fr.fenroren.ocs.host.DeviceWebView
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.profiles.views.activities.AboutActivity
import fr.fenroren.ocs.profiles.views.activities.CustomSettingsActivity
import fr.fenroren.ocs.profiles.views.activities.LoginWebViewActivity
import fr.fenroren.ocs.profiles.views.activities.MyAccountActivity
import fr.fenroren.ocs.screens.ScreenActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** What the home screen opens besides the profiles: disconnect, account, about, tracking consent, environment. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class, DeviceWebView::class])
class AccountTest : KoinComponent {

    /**
     * The action expected on the home intent a trip reaches. It is false here, whereas leaving a
     * profile edition by back is expected with true (see ProfilesTest).
     */
    private val home = actionOf(HomePageDestination.Builder().forReplayPageRedirection(false))

    @After
    fun tearDown() {
        // Stops the global Koin context, so the next test's get() calls do not resolve from this
        // one's.
        stopKoin()
    }

    @Test
    fun disconnectingLeavesTheAccountSignedOut() {
        val device = device()
        signIn()
        createProfile("Alice", child = false)

        // OK confirms the disconnect dialog, and the trip is expected to end back on home.
        val trip = fromHome(device, press = listOf("Se déconnecter", "OK"))

        assertEquals(home, homeReached(trip)!!.action)
        device.idle(1000) // the disconnect runs beside the redirect, on the IO threads
        // The auth status is read after the wait, with the use case's argument resolved from Koin
        // by its parameter type.
        assertFalse(runBlocking { get<GetAuthStatusUseCase>().execute(get()) })
    }

    @Test
    fun myAccountOfAnOnlineSubscriptionIsTheAccountPageOpenedByItsTokenLink() {
        val device = device()
        // The argument selects which account is signed in. For this one, Mon compte is expected to
        // open the login web view showing the identifier and the subscription state.
        signIn("ocsauto")
        createProfile("Alice", child = false)

        val trip = fromHome(device, press = listOf("Mon compte"))

        assertEquals(LoginWebViewActivity::class.java, trip.last.activity.javaClass)
        assertTrue(trip.last.texts.containsAll(listOf("Mon compte", "Identifiant : viewer", "Abonnement : actif")))
    }

    @Test
    fun myAccountOfAPartnerSubscriptionLeadsToThePartnerCustomerArea() {
        val device = device()
        signIn("telecom")
        // Parent is chosen on the partner account's first start, as in
        // PartnerProfilesTest.importAndChoose, so home has a selected profile.
        device.open(launcher(), press = listOf("Parent"))

        val trip = fromHome(device, press = listOf("Mon compte", "Espace client"))

        assertEquals(MyAccountActivity::class.java, trip.last.activity.javaClass)
        assertTrue(trip.last.texts.any { "Opérateur télécom" in it })
        // The customer area is an ACTION_VIEW intent that no activity of the build answers, so the
        // trip keeps it as unanswered rather than as a screen.
        assertEquals(Intent.ACTION_VIEW, trip.unanswered!!.action)
        assertEquals("https://profiles.telecom.example/compte", trip.unanswered!!.dataString)
    }

    @Test
    fun aboutShowsTheVersionsAndCopiesTheProfileId() {
        val device = device()
        signIn()
        createProfile("Alice", child = false)

        // The presses run in order: open About, copy the selected profile's id, dismiss the
        // confirmation with OK, then open the legal notice.
        val trip = fromHome(device, press = listOf("À propos", "Copier l'identifiant", "OK", "Mentions légales"))

        // This is read after the trip, so it is the id of the profile selected during it, the one
        // created above.
        val profileId = runBlocking { get<GetSelectedProfileIdUseCase>().execute() }
        assertEquals(AboutActivity::class.java, trip.last.activity.javaClass)
        assertTrue(trip.last.texts.containsAll(listOf(profileId, "2.4.6 (501)", "1.1.14 (L3)")))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy is checked on the system clipboard's first item, not only on screen.
        assertEquals(profileId, clipboard.primaryClip!!.getItemAt(0).text)
        // The legal notice leaves the app as a view intent that nothing in the build answers.
        assertEquals(Intent.ACTION_VIEW, trip.unanswered!!.action)
    }

    @Test
    fun theTrackingConsentIsAskedUntilAnsweredAndKeptWhenSavedAgain() {
        val device = device()
        // This intent opens the tracking settings directly and is used for the second visit, which
        // skips home.
        val consent = Actions.openDestination(app, Destination.TrackingSettingsDestination())

        // There is no sign-in here. The first visit reaches the consent screen from home's start
        // while the consent is still unanswered.
        val first = fromHome(device, Destination.TrackingSettingsDestination(), listOf("J'accepte la mesure d'audience", "Enregistrer"))
        val again = device.open(consent, press = listOf("Enregistrer"))

        // The first screen of each trip decides the case. With no answer saved there is no Retour,
        // so the consent cannot be left unanswered; once an answer is saved, Retour appears.
        assertFalse("Retour" in first.screens[0].texts)
        assertTrue("Retour" in again.screens[0].texts)
        // Saving again without touching the switch keeps both the answered flag and the
        // acceptance.
        assertTrue(runBlocking { get<GetTrackingAnsweredUseCase>().execute() && get<GetTrackingEnabledUseCase>().execute() })
    }

    @Test
    fun theEnvironmentSwitchStartsAgainOnTheOtherServers() {
        val device = device()
        signIn()
        createProfile("Alice", child = false)
        // This is the starting environment's value. The control's label is built from it, so
        // pressing that control switches away from production.
        val prod = Constants.Environment.ENVIRONMENT_PROD.value

        // The trip reaches home first, skipping the promotion, before the long press.
        device.open(launcher(), press = listOf("skip_interstitial"), waitMillis = 3000)

        // a long press on home's toolbar (its logo, labelled Accueil)
        val trip = device.act(listOf("long:Accueil", "Environnement actuel : $prod", "skip_interstitial"), 3000)

        // Only the first three activities are fixed: home, the custom settings, then the splash
        // the switch restarts on. The restart's later screens are checked through homeReached.
        assertEquals(listOf(ScreenActivity::class.java, CustomSettingsActivity::class.java, SplashScreenActivity::class.java), trip.activities().take(3))
        // The value is read from shared preferences. After one press the saved environment is
        // preproduction.
        assertEquals(Constants.Environment.ENVIRONMENT_PREPROD.value, get<SharedPrefsHelper>().getEnvironment())
        assertEquals(home, homeReached(trip)!!.action)
        device.idle(1000) // the disconnect runs beside the redirect, on the IO threads
        // The switch is expected to sign the account out, as the disconnect does.
        assertFalse(runBlocking { get<GetAuthStatusUseCase>().execute(get()) })
    }
}

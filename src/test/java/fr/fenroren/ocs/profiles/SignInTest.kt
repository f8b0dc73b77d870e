/*
 * Robolectric tests of sign-in. The pressed sequence picks direct subscription, fills login and
 * password on the login web view and submits. The outcome depends on the subscription state set on
 * BackendStandIn. A third test skips the web view and hands the sign-in activity a redirect
 * through its activity result, then reads the failure popup. Koin is stopped after every test.
 */
package fr.fenroren.ocs.profiles

import android.content.Intent
import android.widget.TextView
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.fromHome
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.host.DeviceWebView
import fr.fenroren.ocs.host.DeviceWidevine
import fr.fenroren.ocs.navigation.Extras
import fr.fenroren.ocs.navigation.Requests
import fr.fenroren.ocs.navigation.Results
import fr.fenroren.ocs.profiles.views.activities.LoginWebViewActivity
import fr.fenroren.ocs.profiles.views.activities.ProfileCreationActivity
import fr.fenroren.ocs.profiles.views.activities.SignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Sign-in from the provider list through the distributor's page, back by the app's redirect. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [DeviceWidevine::class, DeviceWebView::class])
class SignInTest {

    /**
     * The presses run in order: the provider, the sign-in button, the typed login and password,
     * then the web page's submit.
     */
    private val signIn = listOf("Abonnement direct", "Se connecter", "login=viewer", "password=secret", "Se connecter")

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun anAccountWithoutSubscriptionIsToldSoAndStaysOnSignIn() {
        val trip = fromHome(device(), press = signIn)

        // The trip goes sign-in, login web view, then back to sign-in. An unsubscribed account
        // returns there with the message instead of going on.
        assertEquals(listOf(SignInActivity::class.java, LoginWebViewActivity::class.java, SignInActivity::class.java), trip.activities())
        assertTrue(trip.screens[1].texts.contains("Connexion - Abonnement direct"))
        assertTrue(trip.last.texts.contains("Votre compte n'a pas d'abonnement actif. Souscrivez une offre pour regarder ce programme."))
    }

    @Test
    fun aSubscribedAccountGoesOnToTheProfileCreation() {
        val device = device()
        // Sets the subscription state before the trip, so the sign-in goes on to profile creation.
        BackendStandIn.setSubscribed(null, true)

        val trip = fromHome(device, press = signIn)

        assertEquals(ProfileCreationActivity::class.java, trip.last.activity.javaClass)
    }

    @Test
    fun aRedirectWithoutItsStateIsRefused() {
        val device = device()
        // A trip from home with no presses ends on the sign-in screen, whose activity then
        // receives the result.
        val signInScreen = fromHome(device).last.activity
        // user_id=1&provider=ocs&bearertoken=x&i=x, with no ocs_state beside it
        val token = "dXNlcl9pZD0xJnByb3ZpZGVyPW9jcyZiZWFyZXJ0b2tlbj14Jmk9eA=="

        // Delivers the login result directly, with the request and result codes the sign-in
        // activity expects and the redirect in EXTRA_AUTH_URI.
        shadowOf(signInScreen).callOnActivityResult(
            Requests.REQUEST_FROM_SIGNIN_TO_LOGIN, Results.RESULT_FROM_LOGIN_TO_SIGNIN,
            Intent().putExtra(Extras.EXTRA_AUTH_URI, "ocsgo://auth?token=$token")
        )
        // Nothing further opens, so idle is expected to return null.
        assertNull(device.idle(2000))

        // The refusal shows as a dialog, and its message view comes from the commons module's R.
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("La connexion a échoué. Vérifiez vos identifiants et réessayez.", popup.findViewById<TextView>(R.id.popup_message).text)
    }
}

package fr.fenroren.ocs.interstitial

import android.content.Intent
import android.os.Looper
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.interstitials.Interstitial
import fr.fenroren.ocs.interstitial.views.activities.InterstitialActivity
import fr.fenroren.ocs.navigation.Actions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class InterstitialActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun invalidInterstitialOpensTheHomePageOnce() {
        val app = RuntimeEnvironment.getApplication()
        // No image at all: invalid on every platform.
        val interstitial = Interstitial("promo", "", "", 5, "", "link", false)
        val intent = Actions.openDestination(app, Destination.InterstitialDestination(interstitial))
        val activity = Robolectric.buildActivity(InterstitialActivity::class.java, intent).setup().get()

        val started = waitForStartedActivity(activity)
        assertEquals("fr.fenroren.ocs.screens.open", started!!.action)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    // The profile and the default destination are read on IO threads, then posted to the main looper.
    private fun waitForStartedActivity(activity: InterstitialActivity): Intent? {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }
}

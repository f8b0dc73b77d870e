package fr.fenroren.ocs.app

import android.content.Context
import android.net.ConnectivityManager
import fr.fenroren.ocs.app.viewmodels.SplashViewModel
import fr.fenroren.ocs.app.views.SplashScreenActivity
import fr.fenroren.ocs.error.viewmodels.ErrorViewModel
import fr.fenroren.ocs.error.views.activities.ErrorActivity
import fr.fenroren.ocs.interstitial.viewmodels.InterstitialViewModel
import fr.fenroren.ocs.navigation.viewmodels.RouteDeeplinksViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class AppStartTest : KoinComponent {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun launcherStartsFromTheManifestAndItsScreensResolve() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertEquals(MainApplication::class.java.name, app.applicationInfo.className)
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launchIntent.component!!.className)

        // Offline, the splash hands over to the error screen through its manifest action.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).clearAllNetworks()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launchIntent).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(ErrorActivity::class.java.name, app.packageManager.resolveActivity(next, 0)!!.activityInfo.name)
        assertTrue(splash.isFinishing)

        // The view models of the start screens resolve from the modules the application loads.
        get<SplashViewModel>()
        get<ErrorViewModel>()
        get<RouteDeeplinksViewModel>()
        get<InterstitialViewModel>()
    }
}

package fr.fenroren.ocs.error

import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.views.SplashScreenActivity
import fr.fenroren.ocs.error.views.activities.ErrorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class ErrorActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun offlineErrorShowsNoConnectionAndRetryGoesBackToSplash() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).clearAllNetworks()

        val activity = Robolectric.buildActivity(ErrorActivity::class.java).setup().get()
        assertEquals(
            app.getString(R.string.error_no_connection_title),
            activity.findViewById<TextView>(R.id.error_title).text.toString()
        )
        assertEquals(
            app.getString(R.string.no_connection_no_downloads_text),
            activity.findViewById<TextView>(R.id.error_description).text.toString()
        )

        activity.findViewById<TextView>(R.id.error_retry_button).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(
            SplashScreenActivity::class.java.name,
            app.packageManager.resolveActivity(next, 0)!!.activityInfo.name
        )
        assertTrue(activity.isFinishing)
    }
}

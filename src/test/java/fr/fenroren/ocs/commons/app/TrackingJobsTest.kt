package fr.fenroren.ocs.commons.app

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.urbanairship.UAirship
import fr.fenroren.ocs.app.MainApplication
import fr.fenroren.ocs.app.StartHelper.device
import fr.fenroren.ocs.app.StartHelper.launcher
import fr.fenroren.ocs.app.StartHelper.signIn
import fr.fenroren.ocs.commons.app.tracking.TrackingManagerUtils
import fr.fenroren.ocs.core.domain.player.GetConfigForPlayerUseCase
import fr.fenroren.ocs.core.domain.tracking.TrackingBundle
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants.TrackingVarName
import fr.fenroren.ocs.core.domain.user.AnswerTrackingUseCase
import fr.fenroren.ocs.core.domain.user.GetUserIdUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.host.DeviceWidevine
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The services around the app, with the app's Application class and Koin modules: Firebase (whose
 * sending is recorded here in place of its upload), the Airship stand-in, Youbora's setting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = MainApplication::class, shadows = [DeviceWidevine::class, TrackingJobsTest.FirebaseUpload::class],
    instrumentedPackages = ["com.google.firebase.analytics"]
)
class TrackingJobsTest : KoinComponent {

    /** Firebase's event logging, which would upload: what it is given is recorded instead. */
    @Implements(FirebaseAnalytics::class, isInAndroidSdk = false)
    class FirebaseUpload {
        @Implementation
        fun logEvent(name: String, params: Bundle?) {
            events.add(name)
        }

        companion object {
            val events = CopyOnWriteArrayList<String>()
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun analyticsAreSentOnlyWithConsentAirshipKnowsTheUserAndYouboraStaysOff() {
        val device = device()
        signIn()
        device.open(launcher(), waitMillis = 500)
        val tracking = get<TrackingManagerUtils>().createInstance()
        val event = TrackingBundle().apply { putString(TrackingVarName.EVENT.value, "clic") }
        FirebaseUpload.events.clear()

        runBlocking { tracking.trackEvent(event) }
        assertEquals(emptyList<String>(), FirebaseUpload.events)

        runBlocking(Dispatchers.IO) { get<AnswerTrackingUseCase>().execute(true) }
        runBlocking { tracking.trackEvent(event) }
        assertEquals(listOf("clic"), FirebaseUpload.events)

        // The splash named the Airship user after the account.
        assertEquals(runBlocking { get<GetUserIdUseCase>().execute() } as Any, UAirship.shared().namedUser.id)
        // Youbora's setting, as the backend's settings give it at start, reaches the player off.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val config = runBlocking(Dispatchers.IO) { get<GetConfigForPlayerUseCase>().execute(activity, "2.4.6", Platforms.ANDROID_PHONE) }
        assertFalse(config.appDataProvider.provideSettingsYouboraEnabled())
    }
}

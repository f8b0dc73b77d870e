/*
 * Robolectric tests of the app's tracking and review behaviour, run with the app's Application
 * class and Koin modules. Two shadows replace the non-SDK entry points: Firebase's logEvent only
 * records event names, and the review library's factory returns its fake manager, which records
 * the activity of each review flow launched. Both records live in companion lists that are shared
 * across tests, so each test clears them before the step it measures. Each test creates its device
 * and signs in first, and tearDown stops Koin, so the next test's Application can start it again.
 */
package fr.fenroren.ocs.commons.app

import android.app.Activity
import android.os.Bundle
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import fr.fenroren.ocs.app.StartHelper.app
import fr.fenroren.ocs.app.StartHelper.createProfile
import fr.fenroren.ocs.app.StartHelper.newProcess
import fr.fenroren.ocs.backend.BackendStandIn
import fr.fenroren.ocs.core.domain.bookmarks.SavePlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.destinations.Destination.PlayContentDestination.PlayerDestination
import fr.fenroren.ocs.navigation.Actions
import fr.fenroren.ocs.player.ui.PlayerActivity
import org.junit.Assert.assertTrue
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
    application = MainApplication::class,
    shadows = [DeviceWidevine::class, TrackingJobsTest.FirebaseUpload::class, TrackingJobsTest.PlayStoreReview::class],
    instrumentedPackages = ["com.google.firebase.analytics", "com.google.android.play.core.review"]
)
/**
 * KoinComponent gives the tests get(), which resolves objects from the same Koin graph that the
 * running app uses.
 */
class TrackingJobsTest : KoinComponent {

    /** Firebase's event logging, which would upload: what it is given is recorded instead. */
    @Implements(FirebaseAnalytics::class, isInAndroidSdk = false)
    class FirebaseUpload {
        /**
         * Replaces FirebaseAnalytics.logEvent. Only the event name is kept and the params are
         * dropped, so assertions can compare names only.
         */
        @Implementation
        fun logEvent(name: String, params: Bundle?) {
            events.add(name)
        }

        companion object {
            /**
             * A companion object makes the list static, so it outlives each test. The
             * copy-on-write list keeps additions made on other threads safe to read from the test
             * thread.
             */
            val events = CopyOnWriteArrayList<String>()
        }
    }

    /**
     * The Play Store's review service, which can't be bound under Robolectric: the review library's own
     * fake manager stands in for it, and the review flows it launches are recorded.
     */
    @Implements(ReviewManagerFactory::class, isInAndroidSdk = false)
    class PlayStoreReview {
        companion object {
            /**
             * Holds the activities that review flows were launched on, in launch order.
             */
            val launched = CopyOnWriteArrayList<Activity>()

            @JvmStatic
            @Implementation
            fun create(context: Context): ReviewManager = object : FakeReviewManager(context) {
                // Calls through to the fake, so the returned Task is the fake's own, and then
                // records the activity the flow was launched on.
                override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> =
                    super.launchReviewFlow(activity, reviewInfo).also { launched.add(activity) }
            }
        }
    }

    @After
    fun tearDown() {
        // Koin is started again by the next test's Application; stopping it here keeps that start
        // from failing because Koin is already running.
        stopKoin()
    }

    @Test
    fun analyticsAreSentOnlyWithConsentAirshipKnowsTheUserAndYouboraStaysOff() {
        val device = device()
        signIn()
        device.open(launcher(), waitMillis = 500)
        // The same kind of instance the app creates, built from the Koin-provided
        // TrackingManagerUtils.
        val tracking = get<TrackingManagerUtils>().createInstance()
        val event = TrackingBundle().apply { putString(TrackingVarName.EVENT.value, "clic") }
        // Drops whatever the sign-in and launch logged, so the assertions below count only this
        // test's own events.
        FirebaseUpload.events.clear()

        runBlocking { tracking.trackEvent(event) }
        // No consent has been answered yet, so the tracked event does not reach Firebase.
        assertEquals(emptyList<String>(), FirebaseUpload.events)

        // Consent is given, and the same "clic" event then reaches Firebase exactly once.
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

    @Test
    fun aReviewIsAskedAfterPlaybackOfAnAdultWhoWatchedContentsToTheirEnd() {
        // Unlike the first test, this one starts from a fresh process with a subscribed adult
        // profile, since the review depends on both.
        newProcess()
        val device = device()
        signIn()
        createProfile("Alex", child = false)
        BackendStandIn.setSubscribed(runBlocking { get<GetUserIdUseCase>().execute() }, true)
        device.open(launcher(), waitMillis = 500)
        // this trailer and another content were watched to their end in the last days
        runBlocking {
            get<SavePlayerBookmarkUseCase>().execute("film-petit-renard-ba", 95f, false)
            get<SavePlayerBookmarkUseCase>().execute("film-petit-renard", 95f, false)
        }
        // Drops any review flows launched before the playback under test.
        PlayStoreReview.launched.clear()

        // The 8 s wait gives the trailer's playback time to run and the player time to finish.
        val trip = device.open(Actions.openDestination(app, PlayerDestination("/apps/v2/details/film-petit-renard-ba", "", "", true)), waitMillis = 8000)

        // Exactly one PlayerActivity may appear on the trip; single fails otherwise.
        val player = trip.screens.single { it.activity is PlayerActivity }.activity
        assertTrue(player.isFinishing)
        // Exactly one review flow is launched, and it is launched on the player activity itself.
        assertEquals(listOf(player), PlayStoreReview.launched)
        // Airship recorded the playback's start.
        assertTrue(UAirship.shared().analytics.events.any { it.eventName == "EVENT_STREAMING_STARTED" })
    }
}

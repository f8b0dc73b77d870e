/*
 * Robolectric tests of BannerViewModel's banner queue, using real collaborators from
 * CommonsTestGraph. Banners are drawn into a plain FrameLayout that the listener hands over.
 * Because the graph's dispatchers are Unconfined, each queue call runs to its end before
 * returning. Frame animations are paused, so the slides move only when the test idles the main
 * looper for 300 ms. The tests check that a new banner waits for the shown one to hide, that one
 * of the same type replaces it, and that an empty queue shows the next banner at once.
 */
package fr.fenroren.ocs.commons.app.viewmodels

import android.app.Application
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import fr.fenroren.ocs.commons.app.CommonsTestGraph
import fr.fenroren.ocs.commons.app.R
import fr.fenroren.ocs.commons.app.models.UiLiveDataHolder
import fr.fenroren.ocs.commons.app.ui.components.BannerViewDrawer
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * A bare Application keeps the app's own start-up out of these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BannerViewModelTest {

    /**
     * The app theme is needed to inflate the banners' views, which use its attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val graph = CommonsTestGraph(context)
    private val viewModel = BannerViewModel(
        graph.dispatchers, graph.platforms, BannerViewDrawer(VibratorHelper(context)), graph.logger, graph.trackingManagerUtils
    )
    private val layout = FrameLayout(context)
    /**
     * The listener only supplies the layout that banners are drawn into.
     */
    private val listener = object : BannerViewModel.BannerListener {
        override val bannerLayout = layout
    }
    private val holder = UiLiveDataHolder()

    /** The banners' 7 s timers and their slides advance with the test clock only. */
    @Before
    fun pauseAnimationFrames() {
        ShadowChoreographer.setPaused(true)
    }

    private fun <T : View> shown(id: Int): T? = layout.findViewById(id)

    /** The banner switch waits for the hiding slide. */
    private fun waitForSwitch() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun aBannerArrivingWhileAnotherIsShownWaitsUntilThatOneIsHidden() {
        viewModel.queueForNetworkLost(listener, false)
        viewModel.queueForLimitMovies(listener, holder, 3)
        assertNull(shown<View>(R.id.gauge_movie))

        // Clicking the layout hides the shown network banner, which lets the queued limit banner
        // in once the slide ends.
        layout.performClick()
        waitForSwitch()

        assertEquals(
            context.getString(R.string.popup_limit_info_movie, 3, 5),
            shown<TextView>(R.id.gauge_info)?.text.toString()
        )
        // The right-hand area of the limit banner posts a popup request carrying the same count,
        // 3.
        shown<View>(R.id.banner_area_right)!!.performClick()
        assertEquals(UiLiveDataHolder.LimitMoviesPopupParameters(3), holder.showLimitMoviesReachedPopupLiveData.value)
    }

    @Test
    fun aBannerOfTheShownTypeReplacesItAndAnEmptyQueueFreesTheBannerArea() {
        viewModel.queueForLimitMovies(listener, holder, 3)
        // Same type as the shown banner: the 4 replaces the 3 instead of queueing behind it.
        viewModel.queueForLimitMovies(listener, holder, 4)
        waitForSwitch()
        assertEquals(
            context.getString(R.string.popup_limit_info_movie, 4, 5),
            shown<TextView>(R.id.gauge_info)?.text.toString()
        )

        layout.performClick()
        waitForSwitch()
        // The queue is empty after the hide, so the storage banner is drawn immediately, with no
        // waitForSwitch before the check.
        viewModel.queueForStorage(listener, holder, 30f, 10f)

        assertNotNull(shown<View>(R.id.banner_storage_progress))
    }
}

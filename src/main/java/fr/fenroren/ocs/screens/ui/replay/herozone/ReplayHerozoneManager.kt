/*
 * Wires the hero zone adapter into a ViewPager2 and its dots indicator inside a given layout,
 * keeps a copy of the shown contents, and runs an auto-scroll loop. setUpHeroZone must run first
 * so that setContents can show or hide the layout. Auto-scroll lives in its own coroutine scope.
 * Each round waits 5 seconds off the main thread, advances the page on Main, then schedules the
 * next round, until toggleHerozoneAutoScroll cancels the scope. A user drag restarts the
 * countdown.
 */
package fr.fenroren.ocs.screens.ui.replay.herozone

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReplayHerozoneManager(
    private val platform: Platforms,
    private val imageLoaderHelper: ImageLoaderHelper,
    private val logger: Logger
) {
    private val LOG_TAG = ReplayHerozoneManager::class.java.name

    /**
     * Created once and reused. The listener and icon holder setters forward to it and must precede
     * holder creation.
     */
    private val heroZoneAdapter = ReplayHeroZoneAdapter()
    private var heroZoneHolder: ConstraintLayout? = null
    private var heroZoneViewPager: ViewPager2? = null
    private var heroZoneDotsIndicator: DotsIndicator? = null
    private var heroZoneAutoScrollScope: CoroutineScope? = null
    private val herozoneContents = mutableListOf<OverviewContent>()

    fun setOnSelectionListener(
        herozoneSelectionListener: ReplayHeroZoneAdapter.HerozoneSelectionListener
    ) {
        heroZoneAdapter.setOnSelectionListener(herozoneSelectionListener)
    }

    fun setHighLeftIconsHolder(highLeftIconsHolder: HighLeftIconsHolder) {
        heroZoneAdapter.setHighLeftIconsHolder(highLeftIconsHolder)
    }

    fun setHighRightIconsHolder(highRightIconsHolder: HighRightIconsHolder) {
        heroZoneAdapter.setHighRightIconsHolder(highRightIconsHolder)
    }

    fun setUpHeroZone(heroZoneHolder: ConstraintLayout) {
        this.heroZoneHolder = heroZoneHolder
        heroZoneViewPager = heroZoneHolder.findViewById(R.id.replay_herozone_viewpager)
        heroZoneDotsIndicator = heroZoneHolder.findViewById(R.id.replay_herozone_dots_indicator)
        heroZoneViewPager?.adapter = heroZoneAdapter
        // Dragging restarts the loop, even if auto-scroll had been turned off, so the next
        // automatic move comes 5 seconds after the drag begins.
        heroZoneViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    toggleHerozoneAutoScroll(true)
                }
            }
        })
        // Dots appear only on tablet, where each page groups several contents.
        if (platform == Platforms.ANDROID_TABLET) {
            heroZoneDotsIndicator?.visibility = View.VISIBLE
            heroZoneViewPager?.let {
                heroZoneDotsIndicator?.setViewPager2(it)
            }
        } else {
            heroZoneDotsIndicator?.visibility = View.GONE
        }
    }

    fun setContents(herozoneContents: List<OverviewContent>) {
        // List equality compares elements, so an unchanged list skips the adapter refresh. An
        // empty list only hides the holder; the stored copy and the adapter keep the previous
        // contents.
        if (this.herozoneContents != herozoneContents) {
            if (herozoneContents.isEmpty()) {
                heroZoneHolder?.visibility = View.GONE
            } else {
                heroZoneHolder?.visibility = View.VISIBLE
                this.herozoneContents.clear()
                this.herozoneContents.addAll(herozoneContents)
                // Passes the caller's list to the adapter, not the internal copy.
                heroZoneAdapter.setHerozoneContents(herozoneContents, platform, imageLoaderHelper, logger)
            }
        }
    }

    fun toggleHerozoneAutoScroll(activate: Boolean) {
        // Cancelling the scope also cancels its pending delay, so no earlier chain keeps running
        // next to the new one.
        if (heroZoneAutoScrollScope?.isActive == true) {
            heroZoneAutoScrollScope?.cancel()
        }
        if (activate) {
            // A fresh scope is made each time, since a cancelled scope cannot launch new
            // coroutines.
            heroZoneAutoScrollScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
            planNextHerozoneAutoScroll()
        }
    }

    private fun planNextHerozoneAutoScroll() {
        heroZoneAutoScrollScope?.launch {
            delay(5000)
            // Pager changes are made on the main thread.
            withContext(Dispatchers.Main) {
                executeHerozoneAutoScroll()
            }
        }
    }

    fun executeHerozoneAutoScroll() {
        // Skips the move while the user drags or the pager settles, but still schedules the next
        // round.
        if (heroZoneAdapter.itemCount > 0 &&
            heroZoneViewPager?.scrollState == ViewPager2.SCROLL_STATE_IDLE
        ) {
            heroZoneViewPager?.setCurrentItem(
                ((heroZoneViewPager?.currentItem ?: 0) + 1) % heroZoneAdapter.itemCount,
                true
            )
        }
        // Re-arms the timer, which is what keeps the loop going.
        planNextHerozoneAutoScroll()
    }
}

package fr.fenroren.ocs.screens.ui.hbo.herozone

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.hbo.HboCornerHeroZoneContent
import fr.fenroren.ocs.screens.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Custom view that manages the display of HBO Herozone for Phone and Tablet
 *
 */
class HboHerozoneManager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                   defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private val LOG_TAG = javaClass.name

    /**
     * Inflated with this view as parent, so the layout's children are attached here and the
     * lookups on root find them.
     */
    private val root: View = View.inflate(context, R.layout.layout_hbo_herozone_manager, this)
    private val heroZonePhoneAdapter = HboHerozoneAdapter()
    private var heroZonePhoneViewPager: ViewPager2? = null

    /**
     * The four lateinit fields must be set through setUpHboHerozone and setOnSelectionListener
     * before setContents, or reading them throws.
     */
    private lateinit var platform: Platforms
    private lateinit var logger: Logger
    private lateinit var imageLoaderHelper: ImageLoaderHelper
    private lateinit var hboHerozoneContentSelectionListener: HboHerozoneContentSelectionListener

    /**
     * Null until auto-scroll is first activated; replaced by a new scope on each activation.
     */
    private var heroZonePhoneAutoScrollScope: CoroutineScope? = null

    interface HboHerozoneContentSelectionListener {
        fun onSelectHboHerozoneContent(hboCornerHeroZoneContent: HboCornerHeroZoneContent, contentPosition: Int)
    }

    /**
     * Set the listener notified when the user selects a content of the HBO Herozone
     * @param hboHerozoneContentSelectionListener listener for content selection by the user
     */
    fun setOnSelectionListener(hboHerozoneContentSelectionListener: HboHerozoneContentSelectionListener) {
        this.hboHerozoneContentSelectionListener = hboHerozoneContentSelectionListener
    }

    /**
     * Configure the data required to be able to set the HBO Herozone with the contents
     * or image and content selection management
     * @param platform Specify the platform on which the Herozone is displayed
     * @param imageLoaderHelper Used to load Libraries images
     * @param logger used to display the technical errors in the Log
     */
    fun setUpHboHerozone(platform: Platforms, imageLoaderHelper: ImageLoaderHelper, logger: Logger) {
        this.platform = platform
        this.logger = logger
        this.imageLoaderHelper = imageLoaderHelper
    }

    /**
     * Set the contents into the Herozone.
     * When using Tablet platform, the list of Contents must contain at least 3 items
     * @param herozoneContents the list of contents to set
     */
    fun setContents(herozoneContents: List<HboCornerHeroZoneContent>) {
        // Requires setUpHboHerozone to have been called, since platform is lateinit.
        if (platform == Platforms.ANDROID_TABLET) {
            setUpTabletDisplay(herozoneContents)
        }
        else {
            setupPhoneDisplay(herozoneContents)
        }
    }

    private fun setUpTabletDisplay(herozoneContents: List<HboCornerHeroZoneContent>) {
        logger.e("setUpTabletDisplay", herozoneContents.size.toString())
        with(root) {
            // Left layout
            val heroLeftHolder = findViewById<View>(R.id.hbo_herozone_item_left)
            val heroLeftImageView = findViewById<ImageView>(R.id.hbo_herozone_content_picture_left)
            // Only the first three contents are shown; fewer than three throws
            // IndexOutOfBoundsException.
            val heroLeft = herozoneContents[0]
            setUpTabletHboHerozoneItem(heroLeft, heroLeftHolder, heroLeftImageView, 0)

            // Center layout
            val heroCenterHolder = findViewById<View>(R.id.hbo_herozone_item_center)
            val heroCenterImageView = findViewById<ImageView>(R.id.hbo_herozone_content_picture_center)
            val heroCenter = herozoneContents[1]
            setUpTabletHboHerozoneItem(heroCenter, heroCenterHolder, heroCenterImageView, 1)

            // Right layout
            val heroRightHolder = findViewById<View>(R.id.hbo_herozone_item_right)
            val heroRightImageView = findViewById<ImageView>(R.id.hbo_herozone_content_picture_right)
            val heroRight = herozoneContents[2]
            setUpTabletHboHerozoneItem(heroRight, heroRightHolder, heroRightImageView, 2)
        }
    }

    /**
     * Set Content details for each view of the Herozone for Tablet (left, center, right)
     * @param content content to display in the target layout
     * @param holder view to hold
     * @param imageView image corner where put the image
     * @param itemPosition position of the item (0 = left, 1 = center, 2 = right)
     */
    private fun setUpTabletHboHerozoneItem(content: HboCornerHeroZoneContent, holder: View,
                                           imageView: ImageView, itemPosition: Int) {
        if (context != null) {
            imageLoaderHelper.loadImage(content.imageUrl, imageView)
        }
        // Calling setContents again replaces this listener, so each click reports the latest
        // content and its slot (0 to 2).
        holder.setOnClickListener {
            // The listener is read at click time, so on tablet it may be set after setContents.
            hboHerozoneContentSelectionListener.onSelectHboHerozoneContent(content, itemPosition)
        }
    }

    /**
     * Set up the Herozone for Phone: a ViewPager with a dots indicator, filled with the contents
     */
    private fun setupPhoneDisplay(herozoneContents: List<HboCornerHeroZoneContent>) {
        with(root) {
            // Kept in a field so executeHerozoneAutoScroll can move the pager; it stays null until
            // the phone display is set up.
            heroZonePhoneViewPager = findViewById(R.id.hbo_herozone_viewpager)
            heroZonePhoneViewPager?.adapter = heroZonePhoneAdapter
            val dotsIndicator = findViewById<DotsIndicator>(R.id.hbo_herozone_dots_indicator)
            heroZonePhoneViewPager?.let { dotsIndicator.setViewPager2(it) }

            heroZonePhoneAdapter.setHerozoneContents(herozoneContents, imageLoaderHelper, logger)
            // Reads the lateinit listener now, so setOnSelectionListener must come before
            // setContents on phone.
            heroZonePhoneAdapter.setOnSelectionListener(hboHerozoneContentSelectionListener)
        }
    }

    /**
     * Define if the toggleHerozoneAutoScroll mechanism is activated or not
     */
    fun toggleHerozoneAutoScroll(activate: Boolean) {
        // No auto-scroll mechanism for Tablet
        if (platform != Platforms.ANDROID_TABLET) {
            // First of all let's stop auto-scroll mechanism
            if (heroZonePhoneAutoScrollScope != null && heroZonePhoneAutoScrollScope!!.isActive) {
                // Stopping the old scope first ensures repeated calls never run two scroll loops
                // at once.
                heroZonePhoneAutoScrollScope!!.cancel()
            }

            if (activate) {
                // A cancelled scope cannot start new coroutines, so each activation needs a fresh
                // one.
                heroZonePhoneAutoScrollScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
                planNextHerozoneAutoScroll()
            }
        }
    }

    /**
     * Planning the next herozone auto-scroll: Let's wait for 5 seconds and then call the
     * executeHerozoneAutoScroll method in charge of executing the auto scroll
     */
    private fun planNextHerozoneAutoScroll() {
        // No auto-scroll mechanism for Tablet
        if (platform != Platforms.ANDROID_TABLET) {
            // Does nothing while auto-scroll has never been activated.
            heroZonePhoneAutoScrollScope?.launch {
                // 5000 ms gives five seconds between two advances.
                delay(5000)

                // ViewPager2 must be driven from the main thread.
                withContext(Dispatchers.Main) {
                    executeHerozoneAutoScroll()
                }
            }
        }
    }

    /**
     * Execute the Herozone Auto-scroll: let's scroll to the next item.
     */
    internal fun executeHerozoneAutoScroll() {
        // No auto-scroll mechanism for Tablet
        if (platform != Platforms.ANDROID_TABLET) {
            heroZonePhoneViewPager?.let {
                // Skips an empty adapter, which would make the modulo divide by zero, and any move
                // while the pager is being dragged or settling.
                if (heroZonePhoneAdapter.itemCount > 0 &&
                    it.scrollState == ViewPager2.SCROLL_STATE_IDLE) {

                    // Wraps to the first item, e.g. with 4 items (3 + 1) % 4 = 0.
                    it.setCurrentItem((it.currentItem + 1) % heroZonePhoneAdapter.itemCount, true)
                }
            }
            // Rescheduled even when the move was skipped; the loop ends only once the scope is
            // cancelled.
            planNextHerozoneAutoScroll()
        }
    }
}

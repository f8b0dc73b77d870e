package fr.fenroren.ocs.screens.ui.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout

import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationGridLayout
import fr.fenroren.ocs.commons.app.ui.components.SpaceItemDecorationVerticalLinearLayout
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.domain.destinations.Destination
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.ui.AbstractContentDetailFragment

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * represent a fragment with all channels of live and also have the selected channel who is played
 */
class LiveFragment() : AbstractContentDetailFragment() {

    private val LOG_TAG = LiveFragment::class.java.name

    private lateinit var shimmerView: View
    private lateinit var shimmerFrameLayoutView: ShimmerFrameLayout

    private val logger: Logger = get()
    private val imageLoaderHelper: ImageLoaderHelper = get()

    /**
     * The adapter is built while the fragment is constructed, so logger and imageLoaderHelper must
     * stay declared above this line or they would still be null when passed in.
     */
    private val liveContentsAdapter = LiveAdapter(imageLoaderHelper, logger)
    /**
     * Unsynchronised lazy is enough because the view model is only reached from lifecycle and UI
     * callbacks on the main thread.
     */
    private val liveViewModel: LiveViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<LiveViewModel>() }
    private lateinit var liveChannelsListRecyclerView: RecyclerView

    /**
     * livePageLiveData emits again after every onResume reload, so this flag keeps the autoplay
     * channel from restarting on each emission.
     */
    private var isAutoPlayConsumed = false

    private val platforms: Platforms = get()

    private val NUMBER_OF_COLUMNS_OF_TABLET_GRID = 2

    enum class Channel(val key: String) {
        CHOC("choc"),
        CITY("city"),
        GEANTS("geants"),
        MAX("max")
    }

    /**
     * override of onCreate method lifecycle
     *
     * @param savedInstanceState param will be the state of the fragment
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Observers use the fragment itself as owner, so they live until onDestroy rather than
        // being tied to one view.
        super.onCreate(savedInstanceState)
        observeErrorWithRetryBundle()
        observeDestinationChange(liveViewModel)
        setupAdapter()
        liveViewModel.trackLiveScreenView()
    }

    /**
     * Method which observes an error and propagates it into the app
     */
    private fun observeErrorWithRetryBundle() {
        liveViewModel.errorWithRetryBundleLiveData.observe(this, { errorWithRetryBundle ->
            (activity as AbstractScreenActivity?)?.redirectToErrorFragment(errorWithRetryBundle)
        })
    }

    /**
     * Method which setup the adapter's fragment
     */
    private fun setupAdapter() {
        // observe property page in order to update adapter
        liveViewModel.livePageLiveData.observe(this, { livePage ->
            hideShimmerView()
            // The observer is only active once the fragment is started, which is after
            // onCreateView has assigned the shimmer references used just above.
            liveContentsAdapter.setLiveContentsHolder(livePage)
            // Autoplay is checked after the page arrives because getLiveContent can only resolve a
            // key once live contents are loaded.
            checkLiveAutoplay()
        })
        liveViewModel.liveChannelsIconsLiveData.observe(this, {
            liveContentsAdapter.setLiveChannelsIconsHolder(it)
        })
        // when a live channel is selected, look up its live content and play it
        liveContentsAdapter.setOnSelectionListener(object : LiveContentSelectionListener {
            override fun onSelect(liveChannelKey: String) {
                logger.d(LOG_TAG, "liveContentsAdapter::onSelect:: click on channel: $liveChannelKey")
                // Returns null for an unknown key. The click is then only logged and nothing
                // plays.
                val lastClickedLiveContent = liveViewModel.getLiveContent(liveChannelKey)
                if (lastClickedLiveContent != null) {
                    playLiveContent(lastClickedLiveContent)
                } else {
                    logger.e(LOG_TAG, "Clicked on live channel could not find corresponding live content for key $liveChannelKey")
                }
            }
        })
    }

    /**
     * override of onCreateView method lifecycle
     *
     * @param savedInstanceState param will be the state of the fragment
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logger.d(LOG_TAG, "onCreateView")
        val view = inflater.inflate(
            R.layout.fragment_live,
            container, false
        )

        // Retrieve shimmer UI refs
        shimmerView = view.findViewById(R.id.shimmer_view_live)
        shimmerFrameLayoutView = view.findViewById(R.id.shimmer_view_live_layout)

        liveChannelsListRecyclerView = view.findViewById(R.id.live_channels_recyclerview)
        // Without an attached activity, no adapter or layout manager is set.
        activity?.let {
            setupRecyclerView(it)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The shimmer stays visible until the reload below produces a new livePage.
        showShimmerView()

        // at each onResume, let's get all important data once again for up to date datas
        liveViewModel.initLiveDatas()
    }

    override fun onStop() {
        super.onStop()
        hideShimmerView()
    }

    /**
     * show the shimmer with all content not loaded.
     */
    private fun showShimmerView() {
        shimmerFrameLayoutView.startShimmer()
        shimmerView.visibility = View.VISIBLE
    }

    /**
     * hide the shimmer with all content loaded (partially or totally)
     */
    private fun hideShimmerView() {
        shimmerFrameLayoutView.stopShimmer()
        shimmerView.visibility = View.GONE
    }

    /**
     * Setup the live content recycleView
     */
    private fun setupRecyclerView(activity: FragmentActivity) {
        liveChannelsListRecyclerView.adapter = liveContentsAdapter

        // Every platform other than phone gets the two-column grid.
        val layoutManager = when (platforms) {
            Platforms.ANDROID_PHONE -> {
                LinearLayoutManager(context)
            }
            else -> {
                GridLayoutManager(activity, NUMBER_OF_COLUMNS_OF_TABLET_GRID)
            }
        }

        liveChannelsListRecyclerView.layoutManager = layoutManager

        // Spacing is only added for tablet and phone. Any other platform keeps the grid without a
        // decoration.
        if (platforms == Platforms.ANDROID_TABLET) {
            liveChannelsListRecyclerView.addItemDecoration(
                SpaceItemDecorationGridLayout(
                    56,
                    NUMBER_OF_COLUMNS_OF_TABLET_GRID
                )
            )
        }

        if (platforms == Platforms.ANDROID_PHONE) {
            liveChannelsListRecyclerView.addItemDecoration(
                SpaceItemDecorationVerticalLinearLayout(
                    56
                )
            )
        }
    }

    /**
     * Trigger playback of live content
     *
     * @param liveContent
     */
    private fun playLiveContent(liveContent: LiveContent) {
        liveViewModel.trackClickOnPlayLiveContent(liveContent.id, liveContent.key)
        playLiveContent(liveContent.detaillink, liveContent.key, liveContent, liveViewModel)
    }

    /**
     * Check if a live content is provided with the iftttKey autoplay in order to start it automatically
     */
    private fun checkLiveAutoplay() {
        arguments?.let { args ->
            try {
                // fromBundle throws when destinationExtra is absent. The catch below logs it, and
                // this repeats on every page emission. A missing autoplay key gives null and
                // nothing plays.
                val iftttKey = LiveFragmentArgs.fromBundle(args).destinationExtra.getString(Destination.HomePageDestination.EXTRA_LIVE_KEY_AUTOPLAY)
                iftttKey?.let {
                    liveViewModel.getLiveContent(it)?.let {
                        if (!isAutoPlayConsumed) {
                            playLiveContent(it)
                            // Set only after a successful lookup, so an unresolved key is retried
                            // on the next emission.
                            isAutoPlayConsumed = true
                        }
                    }
                }
            } catch (e: Exception) {
                logger.e(LOG_TAG, e.message ?: "", e)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with initLiveDatas in onResume, so updates only run while the fragment is resumed.
        liveViewModel.stopUpdate()
        liveContentsAdapter.stopUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is a fragment field that outlives each view, so its listeners are released
        // only here.
        liveContentsAdapter.clearInternalListeners()
    }
}

/*
 * Builds the replay home screen and fills its hero zone, "my programs" row, recommendation section
 * and vertical sections list from ReplayViewModel LiveData. onCreate registers every observer and
 * the back-press callback. onCreateView hands the inflated views to the managers and the sections
 * adapter. The first onStart asks the view model to sync bookmarks with INIT_ALL, and the
 * resulting action shows the shimmer and loads all data; later starts only hide the shimmer and
 * refresh the user's custom contents. Clicks go to the host activity's redirect methods, play
 * clicks are debounced, and back presses leave "my programs" remove mode before finishing the
 * activity.
 */
package fr.fenroren.ocs.screens.ui.replay

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.urbanairship.UAirship
import com.urbanairship.automation.InAppAutomation
import fr.fenroren.ocs.commons.app.tracking.AirshipManager
import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.commons.helpers.VibratorHelper
import fr.fenroren.ocs.core.domain.tracking.TrackingConstants
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.OverviewContent
import fr.fenroren.ocs.core.models.contents.replay.ReplaySection
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.myprograms.MyProgramsContent
import fr.fenroren.ocs.core.models.contents.replay.userCustomContents.sections.CustomSection
import fr.fenroren.ocs.screens.AbstractScreenActivity
import fr.fenroren.ocs.screens.R
import fr.fenroren.ocs.screens.models.HighLeftIconsHolder
import fr.fenroren.ocs.screens.models.HighRightIconsHolder
import fr.fenroren.ocs.screens.ui.replay.herozone.ReplayHeroZoneAdapter
import fr.fenroren.ocs.screens.ui.replay.herozone.ReplayHerozoneManager
import fr.fenroren.ocs.screens.ui.replay.replaySections.ReplaySectionsAdapter
import fr.fenroren.ocs.screens.ui.replay.userCustomContents.myprograms.ReplayMyProgramsManager
import fr.fenroren.ocs.screens.ui.replay.userCustomContents.sections.CustomSectionManager
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class ReplayFragment : Fragment() {

    private val logger: Logger = get()
    private val LOG_TAG: String = ReplayFragment::class.java.name

    private val imageLoaderHelper: ImageLoaderHelper = get()
    private val vibratorHelper: VibratorHelper = get()
    private val replayViewModel: ReplayViewModel by viewModel()
    private val platform: Platforms = get()

    private lateinit var rootNestedScrollView: NestedScrollView

    /**
     * Built in a property initializer, so platform, imageLoaderHelper and logger must stay
     * declared above this line; Kotlin runs initializers in declaration order.
     */
    private val heroZoneManager = ReplayHerozoneManager(platform, imageLoaderHelper, logger)

    private val myProgramsManager = ReplayMyProgramsManager(imageLoaderHelper, logger)

    private val recommendationSectionManager =
        CustomSectionManager(imageLoaderHelper, logger)

    private val replaySectionsAdapter =
        ReplaySectionsAdapter(imageLoaderHelper, logger)
    private lateinit var replaySectionsListRecyclerView: RecyclerView

    /**
     * -1 means no play has been requested yet; playGenericContent only reads it once
     * isGenericPlayRequested is true.
     */
    private var lastPlayRequestTime: Long = -1

    // avoid first init onStart
    private var isInit = false

    private lateinit var shimmerFrameLayoutView: ShimmerFrameLayout

    private lateinit var shimmerView: View

    /**
     * Observers are registered here with the fragment as lifecycle owner, before any view exists.
     * LiveData only delivers to them once the fragment is started, which is after onCreateView has
     * set the lateinit views that the callbacks use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d(LOG_TAG, "onCreate")
        super.onCreate(savedInstanceState)

        observeErrorWithRetryBundle()
        observeFetchBookmarks()
        observeHighLeftIconsLiveData()
        observeHighRightIconsLiveData()
        observeHeroZone()
        observeMyPrograms()
        observeRecommendationSection()
        observeErrorFetchingCustomContents()
        observeSectionsList()
        // The callback is bound to the fragment's lifecycle and is also disabled and removed
        // explicitly in onDestroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // This screen view is tracked once per fragment creation, whereas the Airship screen event
        // in onStart fires on every start.
        replayViewModel.trackHomeScreenView()
    }

    private fun observeErrorWithRetryBundle() {
        // The error is forwarded only when the host is an AbstractScreenActivity; with any other
        // host it is silently dropped.
        replayViewModel.errorWithRetryBundleLiveData.observe(this, object :
            Observer<Bundle> {
            override fun onChanged(errorFragmentBundle: Bundle) {
                (activity as? AbstractScreenActivity)?.redirectToErrorFragment(
                    errorFragmentBundle
                )
            }
        })
    }

    private fun observeFetchBookmarks() {
        replayViewModel.fetchBookmarksLiveData.observe(this,
            object : Observer<ReplayViewModel.AfterSyncBookmarksActions> {
                override fun onChanged(afterSyncBookmarkActions: ReplayViewModel.AfterSyncBookmarksActions?) {
                    logger.d(
                        LOG_TAG,
                        "observeFetchBookmarks::fetchBookmarksLiveData = $afterSyncBookmarkActions"
                    )
                    // A null action is ignored. INIT_ALL is the action requested by the first
                    // onStart: it shows the loading shimmer and starts every data load.
                    // REFRESH_USER_CUSTOM_CONTENTS reloads only the per-user rows.
                    afterSyncBookmarkActions?.let {
                        when (afterSyncBookmarkActions) {
                            ReplayViewModel.AfterSyncBookmarksActions.INIT_ALL -> {
                                showShimmerView()
                                replayViewModel.initLivedatas()
                            }
                            ReplayViewModel.AfterSyncBookmarksActions.REFRESH_USER_CUSTOM_CONTENTS -> {
                                replayViewModel.fetchUserCustomContents()
                            }
                            else -> {
                                /*
                                This line is not useful, it is just a reminder that if something is added to the enum list
                                it has to be handled here
                                */
                            }
                        }
                    }
                }

            })
    }

    private fun observeHighLeftIconsLiveData() {
        replayViewModel.highLeftIconsLiveData.observe(this,
            object : Observer<HighLeftIconsHolder> {
                override fun onChanged(highLeftIconsHolder: HighLeftIconsHolder) {
                    // The "my programs" manager receives only the right-icon holder, never the
                    // left one.
                    heroZoneManager.setHighLeftIconsHolder(highLeftIconsHolder)
                    recommendationSectionManager.setHighLeftIconsHolder(highLeftIconsHolder)
                    replaySectionsAdapter.setHighLeftIconsHolder(highLeftIconsHolder)
                }
            })
    }

    private fun observeHighRightIconsLiveData() {
        replayViewModel.highRightIconsLiveData.observe(this,
            object : Observer<HighRightIconsHolder> {
                override fun onChanged(highRightIconsHolder: HighRightIconsHolder) {
                    heroZoneManager.setHighRightIconsHolder(highRightIconsHolder)
                    myProgramsManager.setHighRightIconsHolder(highRightIconsHolder)
                    recommendationSectionManager.setHighRightIconsHolder(highRightIconsHolder)
                    replaySectionsAdapter.setHighRightIconsHolder(highRightIconsHolder)
                }
            })
    }

    private fun observeHeroZone() {
        replayViewModel.heroZoneLiveData.observe(this, object :
            Observer<List<OverviewContent>> {
            override fun onChanged(heroZoneContents: List<OverviewContent>) {
                logger.d(LOG_TAG, "observeHeroZone::heroZoneLiveData")
                heroZoneManager.setContents(heroZoneContents)
            }
        })
    }

    private fun observeMyPrograms() {
        replayViewModel.myProgramsTitleLiveData.observe(this,
            object : Observer<String> {
                override fun onChanged(myProgramsTitle: String) {
                    myProgramsManager.setMyProgramsTitle(myProgramsTitle)
                }
            })
        // The title and the items arrive on separate LiveData, so either one can update without
        // the other.
        replayViewModel.myProgramsContentsLiveData.observe(this,
            object : Observer<List<MyProgramsContent>> {
                override fun onChanged(myProgramsContents: List<MyProgramsContent>) {
                    logger.d(LOG_TAG, "observeMyPrograms::myProgramsContentsLiveData")
                    myProgramsManager.setContents(myProgramsContents)
                }
            })
    }

    private fun observeRecommendationSection() {
        replayViewModel.recommendationSectionLiveData.observe(
            this,
            object : Observer<CustomSection> {
                override fun onChanged(recommendationSection: CustomSection) {
                    recommendationSectionManager.setContents(recommendationSection)
                }
            })
    }

    private fun observeErrorFetchingCustomContents() {
        replayViewModel.errorFetchingCustomContentsLiveData.observe(this, object :
            Observer<Boolean> {
            // The Boolean value is not read: any emission hides both per-user rows.
            override fun onChanged(errorFetchingCustomContents: Boolean) {
                myProgramsManager.hide()
                recommendationSectionManager.hide()
            }
        })
    }

    private fun observeSectionsList() {
        replayViewModel.sectionsLiveData.observe(
            this,
            object : Observer<List<ReplaySection>> {
                override fun onChanged(sections: List<ReplaySection>) {
                    drawSections(sections)
                }
            })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logger.d(LOG_TAG, "onCreateView")

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_replay, container, false)

        shimmerView = view.findViewById(R.id.shimmer_view_replay)
        shimmerFrameLayoutView = view.findViewById(R.id.shimmer_view_replay_layout)
        rootNestedScrollView = view.findViewById(R.id.replay_root_nestedscrollview)

        setupHeroZone(view)
        setUpMyPrograms(view)
        setUpRecommendationSection(view)

        // The RecyclerView must be assigned before setupSections, which dereferences it.
        replaySectionsListRecyclerView = view.findViewById(R.id.replay_sections_recyclerview)
        setupSections()
        return view
    }

    override fun onStart() {
        super.onStart()
        // Resetting the debounce flag on every start lets the first play tap after returning to
        // the screen go through immediately.
        isGenericPlayRequested = false
        // Only the first start triggers the full bookmark sync and load. Later starts reuse the
        // loaded sections, hide any shimmer left visible and refresh only the user-specific
        // contents.
        if (!isInit) {
            isInit = true
            replayViewModel.syncBookmarks(ReplayViewModel.AfterSyncBookmarksActions.INIT_ALL)
        } else {
            hideShimmerView()
            replayViewModel.refreshUserCustomContents()
        }

        logger.d(
            LOG_TAG,
            "Track screen Airship with value ${AirshipManager.Screens.REPLAY_SCREEN.value}"
        )

        val inAppAutomation = InAppAutomation.shared()
        // In-app automation is unpaused on every start so Airship messages can show on this
        // screen.
        inAppAutomation.isPaused = false
        with(UAirship.shared().analytics) {
            trackScreen((AirshipManager.Screens.REPLAY_SCREEN.value))
        }
    }

    override fun onResume() {
        super.onResume()
        // Hero zone auto-scroll runs only while the fragment is resumed; onPause turns it off
        // again.
        heroZoneManager.toggleHerozoneAutoScroll(true)
    }


    override fun onPause() {
        super.onPause()
        heroZoneManager.toggleHerozoneAutoScroll(false)
        // The shimmer is hidden on pause so it cannot stay visible if loading was interrupted.
        hideShimmerView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are cleared and the back callback is detached when the fragment is destroyed,
        // since both were set up for this instance.
        myProgramsManager.clearInternalListeners()
        onBackPressedCallback.isEnabled = false
        onBackPressedCallback.remove()
    }

    /**
     * The shimmer animation and its visibility are toggled together so an invisible shimmer never
     * keeps animating.
     */
    private fun showShimmerView() {
        shimmerFrameLayoutView.startShimmer()
        shimmerView.visibility = View.VISIBLE
    }

    private fun hideShimmerView() {
        shimmerFrameLayoutView.stopShimmer()
        shimmerView.visibility = View.GONE
    }

    private fun setupHeroZone(view: View) {
        heroZoneManager.setUpHeroZone(view.findViewById<ConstraintLayout>(R.id.replay_herozone_holder))
        heroZoneManager.setOnSelectionListener(object :
            ReplayHeroZoneAdapter.HerozoneSelectionListener {
            override fun onSelectHeroZoneContent(
                overviewContent: OverviewContent,
                contentPosition: Int
            ) {
                navigateToContent(overviewContent.detailLink)
                // contentPosition is zero-based, and tracking receives it plus one; for example,
                // the first hero item at position 0 is reported as 1.
                replayViewModel.trackClickOnThumbnailEvent(
                    overviewContent.id,
                    contentPosition + 1,
                    TrackingConstants.ContentZoneName.HERO_ZONE.value
                )
            }
        })
    }

    private fun setUpMyPrograms(view: View) {
        // If the fragment has no activity, the metrics keep their default values when they are
        // passed to the manager.
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        myProgramsManager.setDisplayMetrics(displayMetrics)

        val myProgramsRemoveModeVeil = view.findViewById<View>(R.id.my_programs_replay_removemodeveil)
        val myProgramsHolder = view.findViewById<ConstraintLayout>(R.id.my_programs_holder)
        myProgramsManager.setMyProgramsRemoveModeVeil(myProgramsRemoveModeVeil)
        myProgramsManager.setMyProgramsHolder(myProgramsHolder)

        myProgramsManager.setMyProgramsManagerInteractionsListener(object :
            ReplayMyProgramsManager.MyProgramsManagerInteractionsListener {
            override fun onClickMyProgramsPicture(
                myProgramsContent: MyProgramsContent.RealMyProgramsContent
            ) {
                // A picture tap plays the content directly through the debounced path, while a
                // title tap below opens its detail page.
                playGenericContent(myProgramsContent.detailLink, myProgramsContent.id)
            }

            override fun onClickMyProgramsTitle(
                myProgramsContent: MyProgramsContent.RealMyProgramsContent
            ) {
                navigateToContent(myProgramsContent.detailLink)
            }

            override fun onRemoveModeToggled(removeModeActive: Boolean) {
                onMyProgramsRemoveModeToggled(removeModeActive)
            }

            override fun onDeleteMyPrograms(
                myProgramsContent: MyProgramsContent.RealMyProgramsContent
            ) {
                // The view model receives a one-element list of ids, so single deletions reuse the
                // batch delete call.
                replayViewModel.deleteMyProgramsContents(listOf(myProgramsContent.id))
            }
        })
    }

    private fun onMyProgramsRemoveModeToggled(removeModeActive: Boolean) {
        // The callback starts enabled, so a back press before any toggle finishes the activity.
        // Once remove mode has been turned off it stays disabled, and the system's default back
        // handling applies.
        onBackPressedCallback.isEnabled = removeModeActive
        heroZoneManager.toggleHerozoneAutoScroll(!removeModeActive)
        // The touch listener returns removeModeActive: while remove mode is on, it consumes every
        // touch so the page cannot scroll; when off, touches pass through.
        rootNestedScrollView.setOnTouchListener { _, _ -> removeModeActive }
        if (removeModeActive) {
            vibratorHelper.vibrate()
        }
    }

    private fun setUpRecommendationSection(view: View) {
        recommendationSectionManager.setCustomSectionHolder(view.findViewById<ConstraintLayout>(R.id.recommendation_holder))

        recommendationSectionManager.setCustomSectionManagerInteractionsListener(object :
            CustomSectionManager.CustomSectionManagerInteractionsListener {
            override fun onClickCustomContent(
                sectionTitle: String,
                overviewContent: OverviewContent,
                contentPosition: Int
            ) {
                // Section-level tracking uses the recommendation section's title as the zone name.
                replayViewModel.trackClickOnThumbnailEvent(
                    overviewContent.id,
                    contentPosition + 1,
                    sectionTitle
                )
                navigateToContent(overviewContent.detailLink)
            }
        })
    }

    private fun setupSections() {
        // The adapter is attached once here; drawSections later only replaces its data and
        // listener.
        replaySectionsListRecyclerView.adapter = replaySectionsAdapter
        replaySectionsListRecyclerView.layoutManager =
            LinearLayoutManager(context).apply {
                orientation = RecyclerView.VERTICAL
            }
    }

    private fun drawSections(replaySectionsList: List<ReplaySection>) {
        // The shimmer covers the page until the first sections list arrives, which is when loading
        // counts as done.
        hideShimmerView()
        replaySectionsAdapter.setReplaySections(replaySectionsList)
        // The listener is replaced on every sections emission; it is stateless, so the replacement
        // has no side effects.
        replaySectionsAdapter.setOnSelectionListener(object :
            ReplaySectionsAdapter.ReplayContentSelectionListener {
            override fun onSelectReplaySection(replaySection: ReplaySection) {
                replayViewModel.trackClickOnSectionTitleEvent(replaySection.id)

                // A section whose id is exactly "univershbo" opens through the activity's
                // dedicated page redirect; every other section opens the generic list page.
                if (replaySection.id == "univershbo") {
                    navigateToHboSection(replaySection)
                } else {
                    navigateToSection(replaySection)
                }
            }

            override fun onSelectReplayContent(
                overviewContent: OverviewContent,
                replaySection: ReplaySection?,
                contentPosition: Int
            ) {
                // replaySection may be null, in which case the zone name is tracked as null.
                replayViewModel.trackClickOnThumbnailEvent(
                    overviewContent.id,
                    contentPosition + 1,
                    replaySection?.id
                )
                navigateToContent(overviewContent.detailLink)
            }
        })
    }

    /**
     * All navigation helpers do nothing when the host activity is not an AbstractScreenActivity.
     */
    private fun navigateToContent(contentDetailLink: String) {
        (activity as? AbstractScreenActivity)?.redirectToDetailContent(contentDetailLink)
    }

    private fun navigateToSection(replaySection: ReplaySection) {
        (activity as? AbstractScreenActivity)?.redirectToListPage(replaySection.link, false)
    }

    private fun navigateToHboSection(replaySection: ReplaySection) {
        (activity as? AbstractScreenActivity)?.redirectToHboPage(replaySection.link)
    }

    /**
     * A play proceeds when no play was requested since the last onStart, or when more than 500 ms
     * have passed since the previous one. For example, a tap at 1000 ms is accepted, one at 1300
     * ms (300 ms later) is ignored, and one at 1600 ms (600 ms after the accepted tap) is
     * accepted.
     */
    private fun playGenericContent(contentDetailLink: String, contentId: String) {
        // avoid double click with time
        if (!isGenericPlayRequested ||
            (isGenericPlayRequested &&
                    (System.currentTimeMillis() - lastPlayRequestTime) > 500)
        ) {
            // The timestamp updates only for accepted taps, so the 500 ms window counts from the
            // last play that went through.
            replayViewModel.trackClickOnPlayEvent(contentId)
            isGenericPlayRequested = true
            lastPlayRequestTime = System.currentTimeMillis()

            (activity as? AbstractScreenActivity)?.requestGenericPlayContent(
                contentDetailLink,
                contentId
            )
        }
    }

    // avoid multiple fast play click
    private  var isGenericPlayRequested = false

    /**
     * Created enabled so that it intercepts back from the start. While remove mode is active, back
     * exits remove mode instead of leaving the screen; the manager's toggle reaches
     * onMyProgramsRemoveModeToggled through the listener set in setUpMyPrograms.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (myProgramsManager.removeModeActive) {
                myProgramsManager.toggleMyProgramsRemoveMode(false)
            } else {
                // Back outside remove mode finishes the whole activity rather than popping the
                // fragment.
                activity?.finish()
            }
        }
    }
}
